/*
 * Forwards each Firebase Storage progress snapshot for a video download to the UI thread, wrapped
 * in a ChatVideoProgressRunnable that updates the video row's progress bar.
 */
package xyz.evdezo.hibuddy;

class ChatVideoProgressListener implements com.google.firebase.storage.OnProgressListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> {
  final ChatVideoDownloadClickListener videoClickListener;

  ChatVideoProgressListener(ChatVideoDownloadClickListener videoClickListener) {
    this.videoClickListener = videoClickListener;
  }

  @Override
  public void onProgress(com.google.firebase.storage.FileDownloadTask.TaskSnapshot chatDownloadVideo) {
    videoClickListener.videoItemListener.itemListener.chat.runOnUiThread(new ChatVideoProgressRunnable(this, chatDownloadVideo));
  }
}
