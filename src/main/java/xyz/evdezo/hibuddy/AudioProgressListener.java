/*
 * Forwards each progress snapshot of an audio download to the UI thread, where an
 * AudioProgressUpdater turns it into a percentage on the player's progress bar.
 */
package xyz.evdezo.hibuddy;

class AudioProgressListener implements com.google.firebase.storage.OnProgressListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> {
    final AudioDownloadTask task;

    AudioProgressListener(AudioDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(com.google.firebase.storage.FileDownloadTask.TaskSnapshot snapshot) {
        task.parent.adapter.activity.runOnUiThread(new AudioProgressUpdater(this, snapshot));
    }
}
