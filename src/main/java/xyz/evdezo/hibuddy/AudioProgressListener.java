package xyz.evdezo.hibuddy;

class AudioProgressListener implements bc.d_2<com.google.firebase.storage.b_2.a_2> {
    final AudioDownloadTask task;

    AudioProgressListener(AudioDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(com.google.firebase.storage.b_2.a_2 snapshot) {
        // Each snapshot is posted to the UI thread, because the updater changes a view.
        task.parent.adapter.activity.runOnUiThread(new AudioProgressUpdater(this, snapshot));
    }
}
