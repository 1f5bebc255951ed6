/*
 * Runs on the UI thread after an audio download succeeds. It hides the progress bar and passes the
 * downloaded file to the player's playAudio.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

class ShowAudioRunnable implements Runnable {
    final AudioDownloadSuccessListener successListener;

    @Override
    public void run() {
        successListener.task.parent.progressBar.setVisibility(View.GONE);
        successListener.task.parent.playAudio(successListener.file);
    }

    ShowAudioRunnable(AudioDownloadSuccessListener successListener) {
        this.successListener = successListener;
    }
}
