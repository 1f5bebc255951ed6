/*
 * Turns taps and upward swipes on the player view into playback actions. A tap shows the playback
 * controls. A swipe up returns to the list when the cache has no video URL; otherwise it stops and
 * empties the player, plays the cache's stored post through playVideo, then calls loadLatest with
 * that post's tag.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.text.TextUtils;

/**
 * Swipe handling on the player view. handleSwipeUp starts the cached next video, or returns to the list when
 * none is known.
 */
class PlayerGestureListener extends SwipeGestureListener{
    /**
     * Gives access both to the activity and to the cache that the current playVideo call built.
     */
    final VideoPlayerListener listener;

    @Override
    public void handleSingleTap() {
        super.handleSingleTap();
        listener.activity.playerView.showController();
    }

    @Override
    public void handleSwipeUp() {
        super.handleSwipeUp();
        if(TextUtils.isEmpty(listener.info.video)) {
            listener.activity.resetToList();
        }else{
            listener.activity.player.stop();
            listener.activity.player.clearMediaItems();
            listener.activity.playVideo(listener.info.video, listener.info.currentKey, listener.info.searchTag, listener.info.postKey, listener.info.views, listener.info.buddyId, listener.info.time, listener.info.likes, listener.info.waCount, listener.info.profPic, listener.info.uid);
            listener.info.loadLatest(listener.info.searchTag);
        }
    }
    PlayerGestureListener(VideoPlayerListener vpl, Context context){
        super(context);
        this.listener = vpl;

    }
}
