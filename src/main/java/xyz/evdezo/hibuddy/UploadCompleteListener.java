/*
 * Fires when an upload ends, whether it succeeded or failed, and posts HideProgressRunnable
 * through runOnUiThread so the views are changed on the UI thread.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.Task;

class UploadCompleteListener implements com.google.android.gms.tasks.OnCompleteListener<UploadTask.TaskSnapshot> {
    final SendImageTask task;

    UploadCompleteListener(SendImageTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(Task<UploadTask.TaskSnapshot> completedTask) {
        task.chatting.runOnUiThread
                (new HideProgressRunnable(this));
    }
}
