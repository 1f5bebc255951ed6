/*
 * Plays a group voice note when its row's play button is clicked, either from a local copy or
 * after starting a download. onClick chooses the file, and playAudio builds a player bound to the
 * row's control view. The player is kept in a field, so a later play releases it first.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;

/**
 * Play button of a group voice note. The recording plays from files/Bandhoo/audio_gp/sent (own
 * recordings) or files/Bandhoo/audio_gp (downloaded); when absent it is downloaded there first
 * (AudioDownloadTask). It plays in the row's PlayerControlView; loadingView shows until playback
 * starts.
 */
class AudioMessagePlayer implements View.OnClickListener {
    final Chatting_group.GroupChatAdapter adapter;
    final chatting_group_java message;
    final PlayerControlView controlView;
    final CircularProgressBar progressBar;
    final View loadingView;
    ExoPlayer player;

    @Override
    public void onClick(View v) {
        File audioDir = new File(adapter.activity.getFilesDir(), "Bandhoo/audio_gp");
        File sentFile = new File(new File(audioDir, "sent"), message.getFilename());
        File file = new File(audioDir, message.getFilename());
        // A file of zero or one byte counts as absent, so a truncated copy is downloaded again.
        if (sentFile.exists() && sentFile.length() > 1) {
            playAudio(sentFile);
        } else if (file.exists() && file.length() > 1) {
            playAudio(file);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The download runs on a new thread and is handed this listener, the audio URL and the
            // target file name.
            new Thread(new AudioDownloadTask(this, message.getAudio_file(), message.getFilename())).start();
        }
    }

    final void playAudio(File file) {
        // The previous player is released before it is replaced, so repeated plays on one row do
        // not leave an old player running.
        if (player != null) {
            player.release();
        }
        player = new ExoPlayer.Builder(adapter.activity).build();
        controlView.setPlayer(player);
        controlView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // PlayerEventListener is given this object, so it can reach loadingView and the other
        // views held here.
        player.addListener(new PlayerEventListener(this));
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)));
        player.prepare();
        player.play();
    }

    AudioMessagePlayer(Chatting_group.GroupChatAdapter adapter, chatting_group_java message,
                       PlayerControlView controlView, CircularProgressBar progressBar, View loadingView) {
        this.adapter = adapter;
        this.message = message;
        this.controlView = controlView;
        this.progressBar = progressBar;
        this.loadingView = loadingView;
    }
}
