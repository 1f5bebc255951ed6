/*
 * Sets the video row's progress bar to the share of bytes received so far, running on the UI
 * thread.
 */
package xyz.evdezo.hibuddy;

class ChatVideoProgressRunnable implements Runnable {
  final ChatVideoProgressListener videoProgressListener;
  final com.google.firebase.storage.FileDownloadTask.TaskSnapshot snapshot;

  @Override
  public void run() {
    // Computed in double arithmetic: for example, 3 MB of 12 MB gives 25.0, which is then narrowed
    // to float for setProgress.
    double progress = snapshot.getBytesTransferred() * 100.0 / snapshot.getTotalByteCount();
    videoProgressListener.videoClickListener.videoItemListener.progressBar.setProgress((float) progress);
  }

  ChatVideoProgressRunnable(ChatVideoProgressListener videoProgressListener,
      com.google.firebase.storage.FileDownloadTask.TaskSnapshot snapshot) {
    this.videoProgressListener = videoProgressListener;
    this.snapshot = snapshot;
  }
}
