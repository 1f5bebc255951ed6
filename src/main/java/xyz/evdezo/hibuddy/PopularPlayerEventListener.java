/*
 * Drives the popular tab overlay from ExoPlayer state changes and chains playback through
 * HashtagVideoCache. When a clip ends, it either restarts the clip or loads the cached video,
 * copying that video's details into the shared holders and the Tab_xpressions_main statics. The
 * READY branch then reads those same values to count one view, refresh the activity's widgets,
 * install a fresh touch listener and post a PopularReplayRunnable that refills the cache.
 * viewedPostKey is the only state kept between callbacks and stops READY from counting the same
 * play twice.
 */
package xyz.evdezo.hibuddy;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.firestore.FieldValue;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * One instance per playVideo call. Its holders are the arrays created there, so writes here are
 * what the READY branch later displays.
 */
class PopularPlayerEventListener implements Player.Listener {
    /**
     * Next-video cache shared with the touch listener and the replay runnable; an empty video
     * field means nothing is queued.
     */
    final  HashtagVideoCache cache;
    /**
     * Supplies the player and player view, the overlay views, Firestore and userId for every
     * branch.
     */
    final frag_tab_xpression_main_popular fragment;

    // Single-element holders for the details of the video currently shown

    final Long[] viewsHolder;

    /**
     * Only index 0 of each holder is used; the constructor keeps the caller's arrays, so writes
     * here and by the caller share one slot.
     */
    final String[] buddyIdHolder;

    final  Long[] likesHolder;

    final String[] profPicHolder;

    final String[] uidHolder;

    final Long[] waCountHolder;

    /**
     * Post whose view was last counted; null means none, so the next READY increments views again.
     */
    private String viewedPostKey;


    // Updates the overlay on playback state changes and plays the next cached video once one ends
    @Override
    public void onPlaybackStateChanged(int state) {
        // IDLE and BUFFERING show the spinner. READY reveals the overlay and hides the thumbnail.
        // ENDED moves to the cached video, if there is one.
        if (state != Player.STATE_IDLE) {
            // The nested checks act as a switch: IDLE falls to the outer else, BUFFERING to the
            // next else and READY to the else of the third check, and only ENDED reaches the
            // innermost block; any other code does nothing.
            if (state != Player.STATE_BUFFERING) {
                if (state != Player.STATE_READY) {
                    if (state == Player.STATE_ENDED) {
                        // With no cached video, no new item is loaded and the same player
                        // continues.
                        if (TextUtils.isEmpty(this.cache.video)) {
                            // With the key cleared, the READY after the restart counts the replay
                            // as a new view of the same post.
                            viewedPostKey = null;
                            // Restarts at 1 ms into the current item.
                            this.fragment.player.seekTo(1);
                            this.fragment.player.play();
                        } else {
                            // setMediaItem replaces the finished item, so prepare and play are
                            // needed again before anything renders.
                            this.fragment.player.setMediaItem(MediaItem.fromUri(this.cache.video));
                            this.fragment.player.prepare();
                            this.fragment.player.play();
                            // Holders and statics are filled here so the READY callback for the
                            // new item reads this video's details, not the finished one's.
                            this.viewsHolder[0] = this.cache.views;
                            this.buddyIdHolder[0] = this.cache.buddyId;
                            this.likesHolder[0] = this.cache.likes;
                            this.profPicHolder[0] = this.cache.profPic;
                            this.uidHolder[0] = this.cache.uid;
                            this.waCountHolder[0] = this.cache.waCount;
                            Tab_xpressions_main.videoTitle = this.cache.buddyId;
                            Tab_xpressions_main.videoPath = this.cache.video;
                            Tab_xpressions_main.videoRefId = this.cache.time;
                            Tab_xpressions_main.postId = this.cache.postKey;
                            Tab_xpressions_main.followBuddyId = this.profPicHolder[0];
                            Tab_xpressions_main.bidderUid = this.uidHolder[0];
                            Tab_xpressions_main.likesCount = this.likesHolder[0];
                            Tab_xpressions_main.postCaption = this.cache.searchTag;
                            Tab_xpressions_main.waCount = this.waCountHolder[0];
                            // Any failure, including getActivity() not being a Tab_xpressions_main, is
                            // swallowed and can leave the overlay partly updated.
                            try {
                                if (!TextUtils.isEmpty(Tab_xpressions_main.postId)) {
                                    // Setting the key here makes the READY for this item find it
                                    // already counted, so the views field rises by one, not two.
                                    viewedPostKey = this.cache.postKey;
                                    this.fragment.firestore.collection("xpression").document(this.cache.postKey).update("views",
                                            FieldValue.increment(1L));
                                    ((Tab_xpressions_main) this.fragment.getActivity()).updateLikeState(this.cache.postKey, this.cache.likes);
                                }
                                ((Tab_xpressions_main) this.fragment.getActivity()).updateFollowState(this.cache.uid, this.fragment.userId);
                                ((Tab_xpressions_main) this.fragment.getActivity()).setViewsText(this.cache.views);
                                ((Tab_xpressions_main) this.fragment.getActivity()).setWaText(this.cache.waCount);
                                ((Tab_xpressions_main) this.fragment.getActivity()).setBidText(this.cache.buddyId);
                                ((Tab_xpressions_main) this.fragment.getActivity()).loadProfileImage(this.cache.profPic);
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    // The overlay is revealed and the thumbnail hidden only once the player
                    // reports it can render.
                    this.fragment.relLayout.setVisibility(View.VISIBLE);
                    this.fragment.thumbnailView.setVisibility(View.GONE);
                    this.fragment.videoBar.setVisibility(View.GONE);
                    // This runs on every READY state and uses the statics last written by
                    // playVideo or the ENDED branch. The views write is made once per play of a post.
                    try {
                        // Example: playVideo sets postId to a new post while viewedPostKey still
                        // holds the old one, so the keys differ and one increment is written; a
                        // later rebuffer reaches READY with equal keys and writes nothing.
                        if (!TextUtils.equals(viewedPostKey, Tab_xpressions_main.postId)) {
                            viewedPostKey = Tab_xpressions_main.postId;
                            this.fragment.firestore.collection("xpression").document(Tab_xpressions_main.postId).update("views",
                                    FieldValue.increment(1L));
                        }
                        ((Tab_xpressions_main) this.fragment.getActivity()).updateLikeState(Tab_xpressions_main.postId, Tab_xpressions_main.likesCount);
                        ((Tab_xpressions_main) this.fragment.getActivity()).updateFollowState(Tab_xpressions_main.bidderUid, this.fragment.userId);
                        ((Tab_xpressions_main) this.fragment.getActivity()).setViewsText(this.viewsHolder[0]);
                        ((Tab_xpressions_main) this.fragment.getActivity()).setWaText(this.waCountHolder[0]);
                        ((Tab_xpressions_main) this.fragment.getActivity()).setBidText(this.buddyIdHolder[0]);
                        ((Tab_xpressions_main) this.fragment.getActivity()).loadProfileImage(this.profPicHolder[0]);
                    } catch (Exception e) {
                    }
                    // The touch listener is replaced every time READY is reached.
                    this.fragment.playerView.setOnTouchListener(new PopularPlayerTouchListener(PopularPlayerEventListener.this, this.fragment.getActivity()));
                    // Handler() uses the calling thread's looper. The reload runs 2000 ms later.
                    new Handler().postDelayed(new PopularReplayRunnable(this), 2000);
                }
            } else {
                this.fragment.videoBar.setVisibility(View.VISIBLE);
            }
        } else {
            this.fragment.videoBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Hides the thumbnail once playback starts; a stop leaves it as it is.
        if (isPlaying)
            this.fragment.thumbnailView.setVisibility(View.GONE);

    }

    @Override
    public void onPlayerError(PlaybackException error) {
    }

    /**
     * Stores the fragment, the cache and the caller's holder arrays as given; nothing is read
     * until the first state change.
     */
    PopularPlayerEventListener(frag_tab_xpression_main_popular fragment, HashtagVideoCache cache, Long[] viewsHolder, String[] buddyIdHolder, Long[] likesHolder, String[] profPicHolder, String[] uidHolder, Long[] waCountHolder) {
        this.fragment = fragment;
        this.cache = cache;
        this.viewsHolder = viewsHolder;
        this.buddyIdHolder = buddyIdHolder;
        this.likesHolder = likesHolder;
        this.profPicHolder = profPicHolder;
        this.uidHolder = uidHolder;
        this.waCountHolder = waCountHolder;
    }
}
