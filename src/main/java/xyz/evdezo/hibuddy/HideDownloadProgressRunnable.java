/*
 * Runnable given a DownloadFailureListener. It reaches the progress bar through that listener's
 * task and its clickListener, so those references must be set when it runs.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

class HideDownloadProgressRunnable implements Runnable{
    final DownloadFailureListener failureListener;

    HideDownloadProgressRunnable(DownloadFailureListener failureListener) {
        this.failureListener = failureListener;
    }

    @Override
    public void run() {
        // Only hides the bar; the download button that was hidden on click stays gone.
        failureListener.task.clickListener.progressBar.setVisibility(View.GONE);
    }
}
