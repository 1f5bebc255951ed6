/*
 * Runs when the video upload task finishes, whether it succeeded or failed. It posts
 * HideUploadProgressRunnable to the UI thread to hide the progress bar and percentage label.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class VideoUploadCompleteListener implements OnCompleteListener<UploadTask.TaskSnapshot> {
    final SendVideoTask sendTask;
    @Override
    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
        sendTask.chat.runOnUiThread(new HideUploadProgressRunnable(this));

    }

    VideoUploadCompleteListener(SendVideoTask sendTask) {
        this.sendTask = sendTask;
    }
}
