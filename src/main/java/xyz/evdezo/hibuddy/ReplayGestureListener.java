/*
 * Touch handler placed on the player view at each ready report. A tap shows the playback controls.
 * A swipe up either plays the post held in the listener's cache or, when the cache has no video,
 * closes the overlay and returns to the list.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.text.TextUtils;

class ReplayGestureListener extends SwipeGestureListener {
    final PlaybackListener playbackListener;

    @Override
    public void handleSingleTap(){
        super.handleSingleTap();
        playbackListener.activity.playerView.showController();
    }

    @Override
    public void handleSwipeUp(){
        super.handleSwipeUp();
        // Empty means there is no next post, so resetFeed releases the player and shows the list.
        if (TextUtils.isEmpty(playbackListener.cache.video))
            playbackListener.activity.resetFeed();
        else {
            playbackListener.activity.player.stop();
            playbackListener.activity.player.clearMediaItems();
            // Stopping and clearing first ends the current clip before playVideoPost prepares the
            // cached post with a new listener and cache.
            playbackListener.activity.playVideoPost(playbackListener.cache.video, playbackListener.cache.currentKey,playbackListener.cache.searchTag,playbackListener.cache.postKey,playbackListener.cache.views,playbackListener.cache.buddyId, playbackListener.cache.time, playbackListener.cache.likes, playbackListener.cache.waCount, playbackListener.cache.profPic, playbackListener.cache.uid);
            playbackListener.cache.loadLatest(playbackListener.cache.searchTag);
        }

    }

    ReplayGestureListener(PlaybackListener playbackListener, Context cxt) {
        super(cxt);
        this.playbackListener = playbackListener;
    }
}
