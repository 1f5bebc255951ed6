/*
 * Holds the popular event listener; run() passes the cache's own current searchTag back to its
 * loadLatest, so the tag is unchanged.
 */
package xyz.evdezo.hibuddy;

/**
 * Reloads the cache for the current tag; posted 2 seconds after playback becomes ready.
 */
class PopularReplayRunnable implements Runnable {
    final PopularPlayerEventListener listener;

@Override
public void run() {
        this.listener.cache.loadLatest(this.listener.cache.searchTag);
        }

    PopularReplayRunnable(PopularPlayerEventListener listener) {
        this.listener = listener;
    }
}
