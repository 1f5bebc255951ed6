package xyz.evdezo.hibuddy;

import android.view.View;

/**
 * Hides the progress views after a failed video upload, on the UI thread.
 */
class HideProgressAfterFailureTask implements Runnable {
    final GroupVideoUploadFailureListener listener;
    @Override
    public void run() {
        listener.videoTask.chatGroup.progressFileUpload.setVisibility(View.GONE);
        listener.videoTask.chatGroup.txtUploadPerc.setVisibility(View.GONE);
    }

    HideProgressAfterFailureTask(GroupVideoUploadFailureListener videoUploadFailureListener) {
        this.listener = videoUploadFailureListener;
    }
}
