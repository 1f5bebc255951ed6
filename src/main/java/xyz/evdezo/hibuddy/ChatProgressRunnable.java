/*
 * Turns an image download snapshot into a percentage for the row's circular progress bar, running
 * on the UI thread.
 */
package xyz.evdezo.hibuddy;

class ChatProgressRunnable implements Runnable {
  final ChatProgressListener progressListener;
  final com.google.firebase.storage.FileDownloadTask.TaskSnapshot snapshot;

  @Override
  public void run() {
    // For example, 512 of 2048 bytes gives 25.0, which is narrowed to float for setProgress.
    double progress = snapshot.getBytesTransferred() * 100.0 / snapshot.getTotalByteCount();
    progressListener.downloadRunnable.clickListener.progressBar.setProgress(
        (float) progress);
  }

  ChatProgressRunnable(ChatProgressListener listener, com.google.firebase.storage.FileDownloadTask.TaskSnapshot snapshot) {
    this.progressListener = listener;
    this.snapshot = snapshot;
  }
}
