package xyz.evdezo.hibuddy;

class ChatVideoProgressListener implements bc.d_2<com.google.firebase.storage.b_2.a_2> {
  final ChatVideoDownloadClickListener videoClickListener;

  ChatVideoProgressListener(ChatVideoDownloadClickListener videoClickListener) {
    this.videoClickListener = videoClickListener;
  }

  @Override
  public void onProgress(com.google.firebase.storage.b_2.a_2 chatDownloadVideo) {
    videoClickListener.videoItemListener.itemListener.chat.runOnUiThread(new ChatVideoProgressRunnable(this, chatDownloadVideo));
  }
}
