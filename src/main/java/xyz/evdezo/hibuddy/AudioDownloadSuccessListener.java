/*
 * Receives a finished audio download and posts a ShowAudioRunnable to the UI thread. That runnable
 * reads the task and the downloaded file held here, hides the progress bar and plays the file.
 */
package xyz.evdezo.hibuddy;

import java.io.File;

import com.google.android.gms.tasks.OnSuccessListener;

class AudioDownloadSuccessListener implements OnSuccessListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> {
    final AudioDownloadTask task;
    final File file;

    AudioDownloadSuccessListener(AudioDownloadTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void onSuccess(com.google.firebase.storage.FileDownloadTask.TaskSnapshot taskSnapshot) {
        task.parent.adapter.activity.runOnUiThread(new ShowAudioRunnable(this));
    }
}
