package xyz.evdezo.hibuddy;

import android.view.View;

/**
 * Hides both progress views; views may only be changed on the UI thread.
 */
class HideUploadProgressTask implements Runnable {
    final VideoUploadCompleteListener listener;
    @Override
    public void run() {
        listener.videoTask.chatGroup.uploadProgressBar.setVisibility(View.GONE);
        listener.videoTask.chatGroup.uploadPercentText.setVisibility(View.GONE);
    }

    HideUploadProgressTask(VideoUploadCompleteListener videoUploadCompleteListener) {
        this.listener = videoUploadCompleteListener;
    }
}
