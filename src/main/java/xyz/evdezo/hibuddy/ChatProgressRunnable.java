package xyz.evdezo.hibuddy;

class ChatProgressRunnable implements Runnable {
  final ChatProgressListener progressListener;
  final com.google.firebase.storage.b_2.a_2 snapshot;

  @Override
  public void run() {
    double progress = snapshot.b() * 100.0 / snapshot.c();
    progressListener.downloadRunnable.clickListener.progressBar.setProgress(
        (float) progress);
  }

  ChatProgressRunnable(ChatProgressListener listener, com.google.firebase.storage.b_2.a_2 snapshot) {
    this.progressListener = listener;
    this.snapshot = snapshot;
  }
}
