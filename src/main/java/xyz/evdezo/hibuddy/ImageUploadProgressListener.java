/*
 * Forwards each image upload progress snapshot to the UI thread as an ImageProgressUpdateRunnable.
 * That runnable computes the percentage and updates the chat screen's progress views.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.storage.UploadTask;

import com.google.firebase.storage.OnProgressListener;

class ImageUploadProgressListener implements OnProgressListener<UploadTask.TaskSnapshot> {
    final FileSender sender;
    @Override
    public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
        sender.chatBuddy.runOnUiThread(new ImageProgressUpdateRunnable(this, snapshot));

    }

    ImageUploadProgressListener(FileSender sender) {
        this.sender = sender;
    }
}
