package xyz.evdezo.hibuddy;

import android.view.View;

class HideProgressRunnable implements Runnable{
    final DownloadFailureListener failureListener;

    HideProgressRunnable(DownloadFailureListener failureListener) {
        this.failureListener = failureListener;
    }

    @Override
    public void run() {
        // Only hides the bar; the download button that was hidden on click stays gone.
        failureListener.task.clickListener.progressBar.setVisibility(View.GONE);
    }
}
