package xyz.evdezo.hibuddy;

class ChatVideoProgressRunnable implements Runnable {
  final ChatVideoProgressListener videoProgressListener;
  final com.google.firebase.storage.b_2.a_2 snapshot;

  @Override
  public void run() {
    double progress = snapshot.b() * 100.0 / snapshot.c();
    videoProgressListener.videoClickListener.videoItemListener.progressBar.setProgress((float) progress);
  }

  ChatVideoProgressRunnable(ChatVideoProgressListener videoProgressListener,
      com.google.firebase.storage.b_2.a_2 snapshot) {
    this.videoProgressListener = videoProgressListener;
    this.snapshot = snapshot;
  }
}
