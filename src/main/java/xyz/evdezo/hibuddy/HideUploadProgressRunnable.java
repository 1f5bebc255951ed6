/*
 * Hides the video upload progress bar and percentage label. VideoUploadCompleteListener posts it
 * to the UI thread once the upload finishes, whether it succeeded or failed.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

class HideUploadProgressRunnable implements Runnable{
    final VideoUploadCompleteListener listener;
    @Override
    public void run() {
        listener.sendTask.chat.uploadProgress.setVisibility(View.GONE);
        listener.sendTask.chat.uploadPercText.setVisibility(View.GONE);
    }

    HideUploadProgressRunnable(VideoUploadCompleteListener listener) {
        this.listener = listener;
    }
}
