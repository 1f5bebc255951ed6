/*
 * Runs when the image upload task finishes, on success or failure. It posts
 * HideImageProgressRunnable to the chat activity's UI thread so the progress views disappear.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ImageUploadCompleteListener implements OnCompleteListener<UploadTask.TaskSnapshot> {
    final FileSender sender;
    @Override
    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
        sender.chatBuddy.runOnUiThread(new HideImageProgressRunnable(this));

    }
    ImageUploadCompleteListener(FileSender sender) {
        this.sender = sender;
    }
}
