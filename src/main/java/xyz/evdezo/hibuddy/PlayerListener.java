/*
 * Reacts to the overlay player's state changes. It toggles the loading bar and thumbnail, counts a
 * view and refreshes the like, follow and text fields when a video becomes ready, and when a video
 * ends it either replays it or switches to the next post held in HashtagVideoCache. The
 * one-element holder arrays are shared with playVideoPost, which creates one listener per played
 * post. The ENDED branch writes the next post's values into those holders and into the owner's
 * post fields, so the following READY shows the new post. Each READY also installs a fresh
 * PlayerTouchListener and schedules a DelayedPlayRunnable that refreshes the cache two seconds
 * later.
 */
package xyz.evdezo.hibuddy;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.firebase.firestore.FieldValue;

class PlayerListener implements Player.Listener {
    final Xpress_buddy_info owner;
    final HashtagVideoCache cache;
    /**
     * The holders are read by reference. READY formats whatever the ENDED branch last stored in
     * them, or else the values playVideoPost passed in.
     */
    final Long[] viewsHolder;
    final String[] buddyIdHolder;
    final Long[] likesHolder;
    final String[] profPicHolder;
    final String[] uidHolder;
    final Long[] waCountHolder;
    /**
     * postKey for which a views increment was already sent; repeated READY states of the same post
     * then do not count again.
     */
    private String viewedPostKey;

    @Override
    public void onIsPlayingChanged(boolean isPlayingT) {
        // Only the true case is handled, so pausing leaves the thumbnail hidden.
        if (isPlayingT) {
            owner.thumbnailView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                owner.loadingBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_BUFFERING:
                owner.loadingBar.setVisibility(View.VISIBLE);
                break;
            // Runs every time the state becomes READY, not once per video. The views write is made
            // once per play of a post; the like and follow refresh, the touch listener and the prefetch all
            // repeat each time.
            case Player.STATE_READY:
                owner.overlayLayout.setVisibility(View.VISIBLE);
                owner.thumbnailView.setVisibility(View.GONE);
                owner.loadingBar.setVisibility(View.GONE);
                // Compared with owner.postKey, which the ENDED branch rewrites before the next
                // item becomes ready.
                if (!owner.postKey.equals(viewedPostKey)) {
                    viewedPostKey = owner.postKey;
                    owner.firestore.collection("xpression").document(owner.postKey).update("views", FieldValue.increment(1L));
                }
                owner.updateLikeCount(owner.postKey, owner.postLikes);
                owner.updateFollowLabel(owner.postThumbnailUrl, owner.currentUid);
                try {
                    // Views: null shows 0, above 999 shows thousands with one decimal, anything
                    // else the plain count. For 1234, the long division 1234 / 100 gives 12, and
                    // 12 / 10.0 gives 1.2, shown as 1.2k; 1000 shows 1.0k and 999 stays 999.
                    if (viewsHolder[0] == null) {
                        owner.viewsText.setText(String.valueOf(0));
                    } else if (viewsHolder[0] > 999L) {
                        double view = Math.floor(viewsHolder[0] / 100L) / 10.0;
                        owner.viewsText.setText(view + "k");
                    } else {
                        owner.viewsText.setText("" + String.valueOf(viewsHolder[0]));
                    }
                    if (buddyIdHolder[0] == null) {
                        owner.buddyIdText.setText(String.valueOf(0));
                    } else {
                        owner.buddyIdText.setText(buddyIdHolder[0]);
                    }
                    if (waCountHolder[0] == null) {
                        owner.walletAmountText.setText(String.valueOf(0));
                    } else {
                        owner.walletAmountText.setText("" + String.valueOf(waCountHolder[0]));
                    }
                    if (profPicHolder[0] == null) {
                        Glide.with(owner).load(R.mipmap.placeholder).apply(RequestOptions.circleCropTransform()).into(owner.profilePicView);
                    } else {
                        Glide.with(owner).load(profPicHolder[0]).apply(RequestOptions.circleCropTransform()).into(owner.profilePicView);
                    }
                } catch (Exception e) {
                }
                // A new touch listener is built on every READY and bound to this listener, so
                // swipes read this post's cache.
                owner.playerView.setOnTouchListener(new PlayerTouchListener(this, owner));
                // After 2000 ms the cache's loadLatest runs with its searchTag; one of these is
                // posted per READY state.
                new Handler().postDelayed(new DelayedPlayRunnable(this), 2000L);
                break;
            case Player.STATE_ENDED:
                // With no next video cached, the current item stays, and seekTo(1L) then play() are called
                // on the player.
                if (TextUtils.isEmpty(cache.video)) {
                    // Clearing the key lets the views increment run again if the replay reaches
                    // READY.
                    viewedPostKey = null;
                    owner.player.seekTo(1L);
                    owner.player.play();
                } else {
                    // Switches the same player to the cached video. This listener stays attached,
                    // so its later READY and ENDED calls handle the new post through the holders
                    // filled below.
                    owner.player.setMediaItem(MediaItem.fromUri(cache.video));
                    owner.player.prepare();
                    owner.player.play();
                    viewsHolder[0] = cache.views;
                    buddyIdHolder[0] = cache.buddyId;
                    likesHolder[0] = cache.likes;
                    profPicHolder[0] = cache.profPic;
                    uidHolder[0] = cache.uid;
                    waCountHolder[0] = cache.waCount;
                    owner.postBuddyId = buddyIdHolder[0];
                    owner.postVideoId = cache.video;
                    owner.postDateText = cache.time;
                    owner.postKey = cache.postKey;
                    owner.postProfilePicUrl = profPicHolder[0];
                    // postThumbnailUrl receives the uid, the same value playVideoPost stores
                    // there.
                    owner.postThumbnailUrl = uidHolder[0];
                    owner.postLikes = likesHolder[0];
                    owner.postCategory = cache.searchTag;
                    owner.postWaCount = waCountHolder[0];
                    if (!TextUtils.isEmpty(owner.postKey)) {
                        // The key is recorded here and the increment sent directly. The new item's
                        // first READY then finds owner.postKey equal to viewedPostKey and skips
                        // its own increment.
                        viewedPostKey = cache.postKey;
                        owner.firestore.collection("xpression").document(cache.postKey).update("views", FieldValue.increment(1L));
                        owner.updateLikeCount(cache.postKey, cache.likes);
                    }
                    owner.updateFollowLabel(cache.uid, owner.currentUid);
                    try {
                        if (cache.views == null) {
                            owner.viewsText.setText(owner.getResources().getString(R.string.views) + " " + String.valueOf(0));
                        } else if (cache.views > 999) {
                            double view = (Math.floor(cache.views / 100L)) / 10;
                            owner.viewsText.setText(owner.getResources().getString(R.string.views) + " " + view + "k");
                        } else {
                            owner.viewsText.setText(owner.getResources().getString(R.string.views) + " " + cache.views);
                        }
                        if (buddyIdHolder[0] == null) {
                            owner.buddyIdText.setText(String.valueOf(0));
                        } else {
                            owner.buddyIdText.setText(buddyIdHolder[0]);
                        }
                        if (waCountHolder[0] == null) {
                            owner.walletAmountText.setText(String.valueOf(0));
                        } else {
                            owner.walletAmountText.setText("" + String.valueOf(waCountHolder[0]));
                        }
                        if (profPicHolder[0] == null) {
                            Glide.with(owner).load(R.mipmap.placeholder).apply(RequestOptions.circleCropTransform()).into(owner.profilePicView);
                        } else {
                            Glide.with(owner).load(profPicHolder[0]).apply(RequestOptions.circleCropTransform()).into(owner.profilePicView);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
    }

    /**
     * Keeps the arrays themselves rather than copies, so writes from either side are visible to
     * the other.
     */
    PlayerListener(Xpress_buddy_info owner, HashtagVideoCache cache, Long[] viewsT, String[] buddyIdT, Long[] likesT, String[] profPicT, String[] uidT, Long[] waCountT) {
        this.owner = owner;
        this.cache = cache;
        viewsHolder = viewsT;
        buddyIdHolder = buddyIdT;
        likesHolder = likesT;
        profPicHolder = profPicT;
        uidHolder = uidT;
        waCountHolder = waCountT;
    }
}
