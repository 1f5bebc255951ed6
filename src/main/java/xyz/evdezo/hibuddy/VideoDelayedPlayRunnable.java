/*
 * When run, calls loadLatest on the listener's info with its searchTag; the tag is read at run
 * time, not when the runnable is posted.
 */
package xyz.evdezo.hibuddy;

/**
 * Posted two seconds after the ready state to refresh the cache for the current tag.
 */
class VideoDelayedPlayRunnable implements Runnable{
    final VideoPlayerListener listener;
    @Override
    public void run() {
        listener.info.loadLatest(listener.info.searchTag);

    }
    VideoDelayedPlayRunnable(VideoPlayerListener vpl) {
        this.listener = vpl;
    }
}
