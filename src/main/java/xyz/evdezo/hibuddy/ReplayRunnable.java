/*
 * Posted two seconds after playback becomes ready; calls loadLatest on the listener's cache with
 * the cache's own search tag.
 */
package xyz.evdezo.hibuddy;

class ReplayRunnable implements Runnable{
    final PlaybackListener playbackListener;

    @Override
    public void run(){
        playbackListener.cache.loadLatest(playbackListener.cache.searchTag);
    }

    ReplayRunnable(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }
}
