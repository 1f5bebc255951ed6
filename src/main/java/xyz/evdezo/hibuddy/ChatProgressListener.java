package xyz.evdezo.hibuddy;

class ChatProgressListener implements bc.d_2<com.google.firebase.storage.b_2.a_2> {
  final ChatImageDownloadRunnable downloadRunnable;

  @Override
  public void onProgress(com.google.firebase.storage.b_2.a_2 chatDownloadImage) {
    downloadRunnable.clickListener.itemListener.chat.runOnUiThread(
        new ChatProgressRunnable(this, chatDownloadImage));
  }

  ChatProgressListener(ChatImageDownloadRunnable runnable) {
    this.downloadRunnable = runnable;
  }
}
