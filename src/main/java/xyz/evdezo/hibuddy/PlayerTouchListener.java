package xyz.evdezo.hibuddy;

import android.content.Context;
import android.text.TextUtils;

/**
 * Gestures on the playing video. A single tap goes to playerView.showController(); a swipe up plays the cached
 * next video, or returns to the list when none is cached.
 */
class PlayerTouchListener extends SwipeGestureListener {
    final PlayerListener listener;
    @Override
    public void handleSingleTap() {
        super.handleSingleTap();
        listener.owner.playerView.showController();
    }
    @Override
    public void handleSwipeUp() {
        super.handleSwipeUp();
        if (TextUtils.isEmpty(listener.cache.video)) {
            listener.owner.showFeedList();
        } else {
            listener.owner.player.stop();
            listener.owner.player.clearMediaItems();
            listener.owner.playVideoPost(listener.cache.video, listener.cache.currentKey, listener.cache.searchTag, listener.cache.postKey, listener.cache.views, listener.cache.buddyId, listener.cache.time, listener.cache.likes, listener.cache.waCount, listener.cache.profPic, listener.cache.uid);
            // Asks for the following video of the same tag right after switching.
            listener.cache.loadLatest(listener.cache.searchTag);
        }
    }
    PlayerTouchListener(PlayerListener listener, Context ctx) {
        super(ctx);
        this.listener = listener;
    }
}
