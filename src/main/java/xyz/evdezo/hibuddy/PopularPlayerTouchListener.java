/*
 * Swipe and tap handling for the popular player view, built on SwipeGestureListener and reaching
 * the fragment, player and cache through the event listener it holds; each READY installs a new
 * instance.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.text.TextUtils;

/**
 * Gestures on the player view. A single tap is passed to playerView.showController(). Swiping up plays the
 * cached next video, or returns to the list when the cache holds none.
 */
class PopularPlayerTouchListener extends SwipeGestureListener {
    final PopularPlayerEventListener listener;

@Override
public void handleSingleTap() {
        super.handleSingleTap();
        this.listener.fragment.playerView.showController();
        }

@Override
public void handleSwipeUp() {
        super.handleSwipeUp();
    if (TextUtils.isEmpty(this.listener.cache.video))
    {
        this.listener.fragment.resetState();

    }
    else {
        // The current item is stopped and cleared before playVideo so the old clip does not keep
        // playing under the new one.
        this.listener.fragment.player.stop();
        this.listener.fragment.player.clearMediaItems();
        // Argument order matters: currentKey fills the thumbnail slot, buddyId the title slot and
        // time the reference-id slot.
        this.listener.fragment.playVideo(listener.cache.video, this.listener.cache.currentKey,

                this.listener.cache.searchTag, this.listener.cache.postKey, this.listener.cache.views,
                listener.cache.buddyId, listener.cache.time,listener.cache.likes,listener.cache.waCount,
                listener.cache.profPic,listener.cache.uid);
        // The refill starts only after the cached fields have been read into playVideo's
        // arguments, so they cannot be replaced first.
        this.listener.cache.loadLatest(this.listener.cache.searchTag);
    }

        }

    PopularPlayerTouchListener(PopularPlayerEventListener listener,  Context ctx) {
        super(ctx);
        this.listener = listener;
    }
}
