/*
 * Hides the chat screen's upload percentage label and progress bar. ImageUploadCompleteListener
 * posts it to the UI thread once an image upload finishes.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

class HideImageProgressRunnable implements Runnable {
    final ImageUploadCompleteListener listener;

    @Override
    public void run() {
        listener.sender.chatBuddy.uploadPercText.setVisibility(View.GONE);
        listener.sender.chatBuddy.uploadProgress.setVisibility(View.GONE);
    }

    HideImageProgressRunnable(ImageUploadCompleteListener listener) {
        this.listener = listener;
    }
}
