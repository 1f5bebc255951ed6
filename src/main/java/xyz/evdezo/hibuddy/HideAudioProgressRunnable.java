/*
 * Runs on the UI thread after a failed audio download and removes the AudioMessagePlayer's
 * progress bar from the layout.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

class HideAudioProgressRunnable implements Runnable{
    final AudioDownloadFailureListener failureListener;

    HideAudioProgressRunnable(AudioDownloadFailureListener failureListener) {
        this.failureListener = failureListener;
    }

    @Override
    public void run() {
        failureListener.task.parent.progressBar.setVisibility(View.GONE);
    }
}
