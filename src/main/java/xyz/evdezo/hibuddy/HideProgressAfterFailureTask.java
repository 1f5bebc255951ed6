package xyz.evdezo.hibuddy;

import android.view.View;

/**
 * Hides the progress views after a failed video upload, on the UI thread.
 */
class HideProgressAfterFailureTask implements Runnable {
    final VideoUploadFailureListener listener;
    @Override
    public void run() {
        listener.videoTask.chatGroup.uploadProgressBar.setVisibility(View.GONE);
        listener.videoTask.chatGroup.uploadPercentText.setVisibility(View.GONE);
    }

    HideProgressAfterFailureTask(VideoUploadFailureListener videoUploadFailureListener) {
        this.listener = videoUploadFailureListener;
    }
}
