/*
 * Turns swipe gestures on the video area into player actions. A single tap shows the player's
 * controls. A swipe up ends video mode if the listener's item has no video; otherwise it stops and
 * empties the player, replays with the fields stored on that item, and then calls loadLatest with
 * the item's searchTag.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.text.TextUtils;

class VideoTouchListener extends SwipeGestureListener {
    final NearbyPlaybackListener playbackListener;

    @Override
    public void handleSingleTap() {
        super.handleSingleTap();
        playbackListener.fragment.playerView.showController();
    }

    @Override
    public void handleSwipeUp() {
        super.handleSwipeUp();
        // A null or empty video string ends video mode through resetState, which also releases the
        // player.
        if ( (TextUtils.isEmpty(playbackListener.item.video))) {
            playbackListener.fragment.resetState();
        }
        else {
            playbackListener.fragment.player.stop();
            playbackListener.fragment.player.clearMediaItems();
            // currentKey goes into playVideo's second slot, which playVideo loads into the
            // thumbnail view and hands to startSearch.
            playbackListener.fragment.playVideo(playbackListener.item.video, playbackListener.item.currentKey,playbackListener.item.searchTag,playbackListener.item.postKey
                    ,playbackListener.item.views,playbackListener.item.buddyId,playbackListener.item.time,playbackListener.item.likes,playbackListener.item.waCount,
                    playbackListener.item.profPic,playbackListener.item.uid);
            // After playback restarts, loadLatest runs on the same item's searchTag, as
            // DelayedRestartTask also does.
            playbackListener.item.loadLatest(playbackListener.item.searchTag);

        }
    }

    VideoTouchListener(NearbyPlaybackListener playbackListener, Context context) {
        super(context);
        this.playbackListener = playbackListener;
    }
}
