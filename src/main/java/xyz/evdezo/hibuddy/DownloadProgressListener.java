/*
 * Forwards each progress snapshot of an image download to the UI thread, where a
 * DownloadProgressUpdater writes the percentage to the message's circular progress bar.
 */
package xyz.evdezo.hibuddy;

class DownloadProgressListener implements com.google.firebase.storage.OnProgressListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> {
    final DownloadTask task;

    DownloadProgressListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(com.google.firebase.storage.FileDownloadTask.TaskSnapshot snapshot) {
        task.clickListener.parent.activity.runOnUiThread(new DownloadProgressUpdater(this, snapshot));
    }
}
