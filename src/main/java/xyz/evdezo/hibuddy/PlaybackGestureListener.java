/*
 * Routes touch gestures on the video player to the news fragment through the
 * NewsPlayerEventListener it holds. A single tap shows the player controls. An upward swipe plays
 * the next cached hashtag video and asks the cache for newer ones, or tears playback down and
 * restores the feed when nothing is cached.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.text.TextUtils;

class PlaybackGestureListener extends SwipeGestureListener{
    final NewsPlayerEventListener listener;
    @Override
    public void handleSingleTap() {
        super.handleSingleTap();
        listener.fragment.playerView.showController();
    }

    @Override
    public void handleSwipeUp() {
        super.handleSwipeUp();
        if (!TextUtils.isEmpty(listener.hashtagVideo.video)) {
            listener.fragment.player.stop(); listener.fragment.player.clearMediaItems();
            // The cached currentKey fills the thumbnail argument of playVideo, which loads it into
            // the thumbnail view.
            listener.fragment.playVideo(listener.hashtagVideo.video, listener.hashtagVideo.currentKey, listener.hashtagVideo.searchTag,
                    listener.hashtagVideo.postKey, listener.hashtagVideo.views, listener.hashtagVideo.buddyId, listener.hashtagVideo.time,
                    listener.hashtagVideo.likes, listener.hashtagVideo.waCount, listener.hashtagVideo.profPic, listener.hashtagVideo.uid);
            listener.hashtagVideo.loadLatest(listener.hashtagVideo.searchTag);
        }else{
            listener.fragment.resetState();
        }
    }

    PlaybackGestureListener(NewsPlayerEventListener listener, Context ctx) {
        super(ctx);
        this.listener = listener;
    }
}
