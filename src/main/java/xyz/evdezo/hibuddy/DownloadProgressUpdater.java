package xyz.evdezo.hibuddy;

class DownloadProgressUpdater implements Runnable{
    final DownloadProgressListener listener;
    final com.google.firebase.storage.b_2.a_2 progress;

    @Override
    public void run() {
        // Scales b() over c() to a percent, e.g. 250 over 1000 gives 25.0; if c() is 0, Infinity
        // or NaN results.
        double progressValue = 100.0 * (progress.b()) / progress.c();
        listener.task.clickListener.progressBar.setProgress((float)progressValue);
    }

    DownloadProgressUpdater(DownloadProgressListener listener, com.google.firebase.storage.b_2.a_2 progress) {
        this.listener = listener;
        this.progress = progress;
    }
}
