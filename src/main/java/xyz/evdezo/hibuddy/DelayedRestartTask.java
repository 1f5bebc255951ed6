/*
 * Runnable whose run calls loadLatest on the playback listener's item, passing that same item's
 * searchTag.
 */
package xyz.evdezo.hibuddy;

class DelayedRestartTask implements Runnable {
    final NearbyPlaybackListener playbackListener;

    DelayedRestartTask(NearbyPlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    @Override
    public void run() {
        playbackListener.item.loadLatest(playbackListener.item.searchTag);
    }
}
