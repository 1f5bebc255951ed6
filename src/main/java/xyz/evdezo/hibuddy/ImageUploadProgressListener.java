package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.storage.u_2;

import bc.d_2;

class ImageUploadProgressListener implements d_2<u_2.b_2> {
    final FileSender sender;
    @Override
    public void onProgress(@NonNull u_2.b_2 snapshot) {
        // Each snapshot goes to the UI thread, where ImageProgressUpdateRunnable updates the bar
        // and text.
        sender.chat.runOnUiThread(new ImageProgressUpdateRunnable(this, snapshot));

    }

    ImageUploadProgressListener(FileSender sender) {
        this.sender = sender;
    }
}
