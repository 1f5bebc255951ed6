package xyz.evdezo.hibuddy;

import android.view.View;

import java.util.List;

import com.google.android.exoplayer2.Player;

// Callbacks not handled here fall back to the listener's default implementations.
class PlayerEventListener implements Player.Listener{
    final AudioMessagePlayer parent;

    /**
     * The value is ignored.
     */
    @Override
    public void onPlaybackStateChanged(int playWhenReadyChangeReason) {

    }

    @Override
    public void onIsPlayingChanged(boolean isLoading) {
        // Hides loadingView only when the flag is true; false never shows it again, so it stays
        // hidden once hidden here.
        if(isLoading)
        {
            parent.loadingView.setVisibility(View.GONE);
        }
    }

    PlayerEventListener(AudioMessagePlayer parent) {
        this.parent = parent;
    }
}
