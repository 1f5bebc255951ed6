package xyz.evdezo.hibuddy;

import android.view.View;

/**
 * Hides both progress views; views may only be changed on the UI thread.
 */
class HideUploadProgressTask implements Runnable {
    final GroupVideoUploadCompleteListener listener;
    @Override
    public void run() {
        listener.videoTask.chatGroup.progressFileUpload.setVisibility(View.GONE);
        listener.videoTask.chatGroup.txtUploadPerc.setVisibility(View.GONE);
    }

    HideUploadProgressTask(GroupVideoUploadCompleteListener videoUploadCompleteListener) {
        this.listener = videoUploadCompleteListener;
    }
}
