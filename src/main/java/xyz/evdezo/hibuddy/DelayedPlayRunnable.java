/*
 * Task that PlayerListener posts with a delay; it calls the shared cache's loadLatest with the
 * cache's own searchTag.
 */
package xyz.evdezo.hibuddy;

class DelayedPlayRunnable implements Runnable {
    final PlayerListener listener;

    @Override
    public void run() {
        listener.cache.loadLatest(listener.cache.searchTag);
    }

    DelayedPlayRunnable(PlayerListener listener) {
        this.listener = listener;
    }
}
