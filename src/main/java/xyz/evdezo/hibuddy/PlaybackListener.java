/*
 * Drives the full-screen video overlay of the hashtag feed from player state changes. Each ready
 * report hides the thumbnail and spinner, fills the counters, avatar, like and follow state from
 * one-element holder arrays, and installs the swipe handler. When a clip ends, the listener either
 * loops it or swaps in the post held by the shared HashtagVideoCache, copying that post's fields
 * into both the holders and the activity. playVideoPost creates the holders and the cache per
 * play, so one listener serves one chain of posts until a newer listener replaces it.
 */
package xyz.evdezo.hibuddy;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.FieldValue;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import com.bumptech.glide.request.RequestOptions;

class PlaybackListener implements Player.Listener{
    /**
     * Activity whose views, player and current-post fields this listener reads and overwrites; it
     * is also handed to each ReplayGestureListener.
     */
    final Xpress_category activity;
    final HashtagVideoCache cache;
    /**
     * One-element arrays shared with playVideoPost; the ended branch overwrites slot 0 so the next
     * ready report shows the new post's values.
     */
    final Long[] viewsHolder;
    final String[] buddyIdHolder;
    final Long[] likesHolder;
    final String[] profPicHolder;
    final String[] uidHolder;
    final Long[] waCountHolder;
    /**
     * Key of the post whose views counter this listener last incremented; null means the next
     * ready report counts a view again.
     */
    private String viewedPostKey;
    @Override
    public void onPlaybackStateChanged(int state){
        switch (state) {
            case Player.STATE_IDLE:
                activity.videoProgressBar.setVisibility(View.VISIBLE);

                break;
            case Player.STATE_BUFFERING:
                activity.videoProgressBar.setVisibility(View.VISIBLE);
                break;
            // Ready means a frame can be shown, so the overlay appears and the thumbnail
            // placeholder and spinner give way to the video.
            case Player.STATE_READY:
                activity.overlayLayout.setVisibility(View.VISIBLE);
                activity.thumbnailView.setVisibility(View.GONE);
                activity.videoProgressBar.setVisibility(View.GONE);
                // Runs every time state 3 is reported. The views write is made once per play of a post; like
                // state, follow state and touch listener setup repeat if it is reported again.
                if (!TextUtils.equals(viewedPostKey, activity.postKey)) {
                    viewedPostKey = activity.postKey;
                    // FieldValue.increment is applied by Firestore on the server, so concurrent
                    // viewers add to the count rather than overwrite it.
                    activity.fsfirestore.collection("xpression").document(activity.postKey).update("views", FieldValue.increment(1L));
                }
                activity.setLikeState(activity.postKey, activity.likeCount);
                activity.updateFollowButton(activity.buddyUid, activity.userId);
                try{
                    // A null count shows 0. Above 999 the count is shown in tenths of thousands:
                    // 12345 / 100 is 123 by long division, / 10.0 gives 12.3, shown as 12.3k. This
                    // branch writes the bare number, without the views label that the ended branch
                    // prefixes.
                    if(viewsHolder[0] == null)
                        activity.viewsText.setText(String.valueOf(0));
                    else if (viewsHolder[0] > 999L) {
                        double d1 = Math.floor(viewsHolder[0]/100L) / 10.0;
                        activity.viewsText.setText(d1+"k");
                    }else
                        activity.viewsText.setText("" + String.valueOf(viewsHolder[0]));
                    if(buddyIdHolder[0] == null)
                        activity.buddyIdText.setText(String.valueOf(0));
                    else
                        activity.buddyIdText.setText(buddyIdHolder[0]);
                    if (waCountHolder[0] == null)
                        activity.waCountText.setText(String.valueOf(0));
                    else
                        activity.waCountText.setText("" + String.valueOf(waCountHolder[0]));
                    if(profPicHolder[0] == null)
                        Glide
                                .with(activity)
                                .load(R.mipmap.placeholder)
                                .apply(RequestOptions.circleCropTransform())
                                .into(activity.profPicView);
                    else
                        Glide
                                .with(activity)
                                .load(profPicHolder[0])
                                .apply(RequestOptions.circleCropTransform())
                                .into(activity.profPicView);
                }catch (Exception ignored){}
                // Re-attached on each ready report, so swipes always act on this listener's cache.
                activity.playerView.setOnTouchListener(new ReplayGestureListener(this, activity));
                // refresh the queued next video shortly after playback starts
                new Handler().postDelayed(new ReplayRunnable(this), 2000L);
                break;
            case Player.STATE_ENDED:
                // An empty cache.video means no next post is queued, so the clip loops;
                // viewedPostKey is cleared first so the coming ready report counts another view.
                if(TextUtils.isEmpty(cache.video)) {
                    viewedPostKey = null;
                    activity.player.seekTo(1L);
                    activity.player.play();
                } else {
                    // Otherwise the cached post becomes the current one: the player is prepared
                    // with its URL before the holders and activity fields are switched over.
                    activity.player.setMediaItem(MediaItem.fromUri(cache.video));
                    activity.player.prepare();
                    activity.player.play();
                    viewsHolder[0] = cache.views;
                    buddyIdHolder[0] = cache.buddyId;
                    likesHolder[0] = cache.likes;
                    profPicHolder[0] = cache.profPic;
                    uidHolder[0] = cache.uid;
                    waCountHolder[0] = cache.waCount;
                    // onClick reads these activity fields for like, follow, share and the local
                    // file name, so they must describe the post now playing.
                    activity.buddyId = cache.buddyId;
                    activity.videoUrl = cache.video;
                    activity.postTime = cache.time;
                    activity.postKey = cache.postKey;
                    activity.profPicUrl= cache.profPic;
                    activity.buddyUid = cache.uid;
                    activity.likeCount = cache.likes;
                    activity.category = cache.searchTag;
                    activity.waCount = cache.waCount;
                    // The view is counted here and viewedPostKey is set to the same key, so the
                    // ready report that follows this prepare skips a second increment.
                    if (!TextUtils.isEmpty(activity.postKey)) {
                        activity.fsfirestore.collection("xpression").document(cache.postKey).update("views", FieldValue.increment(1L));
                        viewedPostKey = cache.postKey;
                        activity.setLikeState(cache.postKey,cache.likes);
                    }
                    activity.updateFollowButton(cache.uid,activity.userId);
                    try{
                        if(cache.views == null)
                            activity.viewsText.setText(activity.getResources().getString(R.string.views)+" "+String.valueOf(0));
                        else if (cache.views > 999) {
                            // Same tenths-of-thousands format as the ready branch, e.g. 2500 / 100
                            // = 25, / 10 = 2.5, shown after the views label as 2.5k.
                            double d2 = Math.floor(cache.views/100L) / 10;
                            activity.viewsText.setText(activity.getResources().getString(R.string.views)+" "+d2+"k");
                        }else
                            activity.viewsText.setText(activity.getResources().getString(R.string.views)+" "+cache.views);
                        // These read the holders just copied from the cache; the ready report that
                        // follows writes the same views again from the holders.
                        if(buddyIdHolder[0] == null)
                            activity.buddyIdText.setText(String.valueOf(0));
                        else
                            activity.buddyIdText.setText(buddyIdHolder[0]);
                        if (waCountHolder[0] == null)
                            activity.waCountText.setText(String.valueOf(0));
                        else
                            activity.waCountText.setText("" + String.valueOf(waCountHolder[0]));
                        if(profPicHolder[0] == null)
                            Glide
                                    .with(activity)
                                    .load(R.mipmap.placeholder)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(activity.profPicView);
                        else
                            Glide
                                    .with(activity)
                                    .load(profPicHolder[0])
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(activity.profPicView);
                    }catch (Exception ignored){}
                }
                break;
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Hides the thumbnail whenever playback actually starts, including restarts that do not
        // pass through the ready branch's view changes.
        if(isPlaying) {
            activity.thumbnailView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
    }

    /**
     * Keeps references to the caller's arrays, so writes made in the ended branch are seen by
     * every other holder of the same arrays.
     */
    PlaybackListener(Xpress_category activity, HashtagVideoCache cache, Long[] viewCount, String[] buddyId, Long[] likeCount, String[] profPicUrl, String[] buddyUid, Long[] waCount) {
        this.activity = activity;
        this.cache = cache;
        this.viewsHolder = viewCount;
        this.buddyIdHolder = buddyId;
        this.likesHolder = likeCount;
        this.profPicHolder = profPicUrl;
        this.uidHolder = buddyUid;
        this.waCountHolder = waCount;
    }
}
