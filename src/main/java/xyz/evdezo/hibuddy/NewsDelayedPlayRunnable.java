/*
 * Keeps the news event listener; run() calls loadLatest on that listener's HashtagVideoCache with
 * the cache's own searchTag, so the tag never changes here.
 */
package xyz.evdezo.hibuddy;

/**
 * Refills the video cache for its current tag. Posted 2000 ms after the player reports state 3.
 */
class NewsDelayedPlayRunnable implements Runnable{
    final NewsPlayerEventListener listener;

    NewsDelayedPlayRunnable(NewsPlayerEventListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.hashtagVideo.loadLatest(listener.hashtagVideo.searchTag);
    }
}
