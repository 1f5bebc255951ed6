package xyz.evdezo.hibuddy;

import android.view.View;

/**
 * Hides the image upload's percentage text and progress bar; ImageUploadCompleteListener posts it
 * to the UI thread.
 */
class HideImageProgressRunnable implements Runnable {
    final ImageUploadCompleteListener listener;

    @Override
    public void run() {
        listener.sender.chat.uploadPercText.setVisibility(View.GONE);
        listener.sender.chat.uploadProgress.setVisibility(View.GONE);
    }

    HideImageProgressRunnable(ImageUploadCompleteListener listener) {
        this.listener = listener;
    }
}
