/*
 * Receives Firebase Storage progress for an image download and posts each snapshot to the UI
 * thread as a ChatProgressRunnable, because only that thread may change the progress bar.
 */
package xyz.evdezo.hibuddy;

class ChatProgressListener implements com.google.firebase.storage.OnProgressListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> {
  final ChatImageDownloadRunnable downloadRunnable;

  @Override
  public void onProgress(com.google.firebase.storage.FileDownloadTask.TaskSnapshot chatDownloadImage) {
    downloadRunnable.clickListener.itemListener.chat.runOnUiThread(
        new ChatProgressRunnable(this, chatDownloadImage));
  }

  ChatProgressListener(ChatImageDownloadRunnable runnable) {
    this.downloadRunnable = runnable;
  }
}
