/*
 * Hides the video upload progress bar and percentage label on the chat screen.
 * VideoUploadFailureListener posts it to the UI thread when the upload fails.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

class HideUploadProgressAfterFailureRunnable implements Runnable {
    final VideoUploadFailureListener listener;

    @Override
    public void run() {
        listener.sendTask.chat.uploadProgress.setVisibility(View.GONE);
        listener.sendTask.chat.uploadPercText.setVisibility(View.GONE);
    }

    HideUploadProgressAfterFailureRunnable(VideoUploadFailureListener listener) {
        this.listener = listener;
    }

}
