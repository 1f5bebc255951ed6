package xyz.evdezo.hibuddy;

import android.view.View;

/**
 * Hides both progress views for an image upload; must run on the UI thread.
 */
class HideProgressTask implements Runnable {
    final UploadCompleteListener listener;
    @Override
    public void run() {
        listener.imageTask.chatGroup.uploadPercentText.setVisibility(View.GONE);
        listener.imageTask.chatGroup.uploadProgressBar.setVisibility(View.GONE);
    }

    HideProgressTask(UploadCompleteListener uploadCompleteListener) {
        this.listener = uploadCompleteListener;
    }
}
