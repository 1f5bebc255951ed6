package xyz.evdezo.hibuddy;

class DownloadProgressListener implements bc.d_2<com.google.firebase.storage.b_2.a_2> {
    final DownloadTask task;

    DownloadProgressListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(com.google.firebase.storage.b_2.a_2 snapshot) {
        // Each snapshot is posted to the UI thread, because the updater changes the progressBar
        // view.
        task.clickListener.parent.activity.runOnUiThread(new DownloadProgressUpdater(this, snapshot));
    }
}
