package xyz.evdezo.hibuddy;

/**
 * Posted two seconds after the ready state to refresh the cache for the current tag.
 */
class DelayedPlayRunnable implements Runnable{
    final VideoPlayerListener listener;
    @Override
    public void run() {
        listener.info.loadLatest(listener.info.searchTag);

    }
    DelayedPlayRunnable(VideoPlayerListener vpl) {
        this.listener = vpl;
    }
}
