/*
 * Forwards each progress snapshot of the SendImageTask upload to the UI thread as a
 * ProgressUpdateRunnable, which computes and shows the percentage.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

class UploadProgressListener implements com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot> {
    final SendImageTask task;

    UploadProgressListener(SendImageTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
        task.chatting.runOnUiThread(new ProgressUpdateRunnable(
                this, taskSnapshot
        ));
    }
}
