package xyz.evdezo.hibuddy;

class AudioProgressUpdater implements Runnable {
    final AudioProgressListener listener;
    final com.google.firebase.storage.FileDownloadTask.TaskSnapshot progress;

    @Override
    public void run() {
        // Scales bytes transferred over total bytes to a percent, e.g. 250 over 1000 gives 25.0; if the total is 0, Infinity
        // or NaN results.
        double progressValue = 100.0 * (progress.getBytesTransferred()) / progress.getTotalByteCount();
        listener.task.parent.progressBar.setProgress((float)progressValue);
    }

    AudioProgressUpdater(AudioProgressListener listener, com.google.firebase.storage.FileDownloadTask.TaskSnapshot progress) {
        this.listener = listener;
        this.progress = progress;
    }
}
