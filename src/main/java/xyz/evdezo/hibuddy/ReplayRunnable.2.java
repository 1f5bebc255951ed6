package xyz.evdezo.hibuddy;

/**
 * Reloads the cache for the current tag; posted 2 seconds after playback becomes ready.
 */
class ReplayRunnable implements Runnable {
    final PlayerEventListener listener;

@Override
public void run() {
        this.listener.cache.loadLatest(this.listener.cache.searchTag);
        }

    ReplayRunnable(PlayerEventListener listener) {
        this.listener = listener;
    }
}
