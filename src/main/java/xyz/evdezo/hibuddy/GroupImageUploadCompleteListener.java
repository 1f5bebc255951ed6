/*
 * Completion callback for a group image upload, built around the ImageUploadTask whose chatGroup
 * owns the progress views.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

/**
 * Hides the progress views once the group image upload ends, after success or failure.
 */
class GroupImageUploadCompleteListener implements OnCompleteListener<UploadTask.TaskSnapshot> {
    final ImageUploadTask imageTask;

    @Override
    public void onComplete(Task<UploadTask.TaskSnapshot> task) {
        // HideProgressTask gets this listener, reaches chatGroup through imageTask, and runs on
        // the UI thread.
        imageTask.chatGroup.runOnUiThread(new HideProgressTask(this));
    }

    GroupImageUploadCompleteListener(ImageUploadTask imageUploadTask) {
        this.imageTask = imageUploadTask;
    }
}
