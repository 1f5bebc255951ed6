/*
 * Drives the news tab overlay from ExoPlayer state changes. IDLE and BUFFERING show the spinner,
 * and READY reveals the video, counts a view, refreshes the activity's like, follow and text
 * widgets and schedules a cache refill. ENDED either restarts the same clip or loads the cached
 * next one. The READY branch reads the Tab_xpressions_main statics and the shared holders, so
 * ENDED must write them before READY fires for the new item. viewedPostKey links the two branches
 * so each play of a post increments its views field once.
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
 * Reacts to player state codes. The holder arrays are shared with playVideo, so values set on
 * advance are what state 3 shows.
 */
class NewsPlayerEventListener implements Player.Listener {
    /**
     * Supplies the player, the progress bar, the thumbnail and container views, the Firestore
     * instance and currentUserId used by every branch.
     */
    final frag_tab_xpression_main_news fragment;
    final HashtagVideoCache hashtagVideo;
    /**
     * Single-element arrays owned by the caller; only index 0 is read or written, and the
     * constructor keeps the caller's arrays as given, so writes are seen on both sides.
     */
    final Long[] viewsHolder; final String[] buddyHolder; final Long[] likesHolder; final String[] profPicHolder;
    final String[] uidHolder; final Long[] waHolder;
    /**
     * Key of the post whose view was last counted by this listener; null means none, so the next
     * READY counts again.
     */
    private String viewedPostKey;

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                fragment.progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_ENDED: // play the next cached video, or restart the current one
                // TextUtils.isEmpty treats both a null and an empty path as no cached video.
                if (TextUtils.isEmpty(hashtagVideo.video)) {
                    // Clearing the key makes the READY that follows the restart count a fresh
                    // view, even though postId is unchanged.
                    viewedPostKey = null;
                    // Restarts at position 1 ms of the same item rather than loading anything new.
                    fragment.player.seekTo(1L);
                    fragment.player.play();
                }else{
                    fragment.player.setMediaItem(MediaItem.fromUri(hashtagVideo.video));
                    fragment.player.prepare();
                    fragment.player.play();
                    // The cached video's fields go into the holders and activity statics so the
                    // next state 3 and the activity show this video.
                    viewsHolder[0] = hashtagVideo.views; buddyHolder[0] = hashtagVideo.buddyId; likesHolder[0] = hashtagVideo.likes;
                    profPicHolder[0] = hashtagVideo.profPic; uidHolder[0] = hashtagVideo.uid; waHolder[0] = hashtagVideo.waCount;
                    Tab_xpressions_main.videoTitle = buddyHolder[0]; Tab_xpressions_main.videoPath = hashtagVideo.video;
                    Tab_xpressions_main.videoRefId = hashtagVideo.time; Tab_xpressions_main.postId = hashtagVideo.postKey;
                    Tab_xpressions_main.followBuddyId = profPicHolder[0]; Tab_xpressions_main.bidderUid = uidHolder[0];
                    Tab_xpressions_main.likesCount = likesHolder[0]; Tab_xpressions_main.postCaption = hashtagVideo.searchTag;
                    Tab_xpressions_main.waCount = waHolder[0];
                    try {
                        // The view increment and like refresh run only when a post id is present.
                        // The follow and text updates below run regardless.
                        if (!TextUtils.isEmpty(Tab_xpressions_main.postId)) {
                            // Recording the key before READY arrives stops READY from writing a
                            // second increment for the same post.
                            viewedPostKey = hashtagVideo.postKey;
                            fragment.firestore.collection("xpression").document(hashtagVideo.postKey).update("views", FieldValue.increment(1L));
                            ((Tab_xpressions_main) fragment.getActivity()).updateLikeState(hashtagVideo.postKey, hashtagVideo.likes);
                        }
                        ((Tab_xpressions_main) fragment.getActivity()).updateFollowState(hashtagVideo.uid, fragment.currentUserId);
                        ((Tab_xpressions_main) fragment.getActivity()).setViewsText(hashtagVideo.views);
                        ((Tab_xpressions_main) fragment.getActivity()).setWaText(hashtagVideo.waCount);
                        ((Tab_xpressions_main) fragment.getActivity()).setBidText(hashtagVideo.buddyId);
                        ((Tab_xpressions_main) fragment.getActivity()).loadProfileImage(hashtagVideo.profPic);
                    } catch (Exception e) {
                    }
                }
                break;
            case Player.STATE_IDLE:
                fragment.progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                // The container and thumbnail are swapped here, so the thumbnail stays over the
                // video until the first READY unless playback start hides it first.
                fragment.videoContainer.setVisibility(View.VISIBLE);
                fragment.thumbnailView.setVisibility(View.GONE); fragment.progressBar.setVisibility(View.GONE);
                try {
                    // This runs on every entry to state 3, including after buffering; the views
                    // write is made once per play of a post.
                    if (!TextUtils.equals(viewedPostKey, Tab_xpressions_main.postId)) {
                        // Example: after a restart viewedPostKey is null and postId names the same
                        // post, so views goes up by one; a later rebuffer finds the two equal and
                        // writes nothing.
                        viewedPostKey = Tab_xpressions_main.postId;
                        fragment.firestore.collection("xpression").document(Tab_xpressions_main.postId).update("views", FieldValue.increment(1L));
                    }
                    ((Tab_xpressions_main) fragment.getActivity()).updateLikeState(Tab_xpressions_main.postId, Tab_xpressions_main.likesCount);
                    ((Tab_xpressions_main) fragment.getActivity()).updateFollowState(Tab_xpressions_main.bidderUid, fragment.currentUserId);
                    ((Tab_xpressions_main) fragment.getActivity()).setViewsText(viewsHolder[0]);
                    ((Tab_xpressions_main) fragment.getActivity()).setWaText(waHolder[0]);
                    ((Tab_xpressions_main) fragment.getActivity()).setBidText(buddyHolder[0]);
                    ((Tab_xpressions_main) fragment.getActivity()).loadProfileImage(profPicHolder[0]);
                }catch(Exception e){}
                // Each state-3 entry installs a new gesture listener and posts a 2000 ms cache
                // refill.
                fragment.playerView.setOnTouchListener(new PlaybackGestureListener(this, fragment.getActivity()));
                // Handler() binds to the calling thread's looper, and each READY posts another
                // refill, so repeated rebuffering queues several.
                new Handler().postDelayed(new NewsDelayedPlayRunnable(this), 2000L);
                break;
        }
    }

    NewsPlayerEventListener(frag_tab_xpression_main_news fragment, HashtagVideoCache hashtagVideo,
                        Long[] viewsHolder, String[] buddyHolder, Long[] likesHolder, String[] profPicHolder,
                        String[] uidHolder, Long[] waHolder){
        this.fragment = fragment;
        this.hashtagVideo = hashtagVideo;
        this.viewsHolder = viewsHolder; this.buddyHolder = buddyHolder; this.likesHolder = likesHolder;
        this.profPicHolder = profPicHolder; this.uidHolder = uidHolder; this.waHolder = waHolder;
    }

    @Override
    public void onPlayerError(PlaybackException error) {

    }

    @Override
    public void onIsPlayingChanged(boolean isLoading) {
        // Only hides the thumbnail. Nothing here shows it again when loading stops.
        if(isLoading) {
            fragment.thumbnailView.setVisibility(View.GONE);
        }
    }
}
