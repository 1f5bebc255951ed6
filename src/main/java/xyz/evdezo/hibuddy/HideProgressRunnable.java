/*
 * Hides the chat screen's upload percentage text and progress bar; UploadCompleteListener posts it
 * to the UI thread when an upload ends either way.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

class HideProgressRunnable implements Runnable {
    final UploadCompleteListener listener;

    HideProgressRunnable(UploadCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.task.chatting.uploadPercText.setVisibility(View.GONE);
        listener.task.chatting.uploadProgress.setVisibility(View.GONE);
    }
}
