/*
 * Reacts to a failed image download by posting ChatHideProgressRunnable to the UI thread, which
 * brings back the download button, and then showing a short toast with a string resource.
 */
package xyz.evdezo.hibuddy;

import android.widget.Toast;

class ChatImageDownloadFailureListener implements com.google.android.gms.tasks.OnFailureListener {
  final ChatImageDownloadRunnable downloadRunnable;

  @Override
  public void onFailure(Exception exception) {
    // The exception is never read, so the success listener can call onFailure(null) after a failed
    // decryption.
    downloadRunnable.clickListener.itemListener.chat.runOnUiThread(
        new ChatHideProgressRunnable(this));
    Toast.makeText(
        downloadRunnable.clickListener.itemListener.chat, downloadRunnable.clickListener.itemListener.chat.getResources().getString(R.string.add_gp2),
        Toast.LENGTH_SHORT).show();
  }

  ChatImageDownloadFailureListener(ChatImageDownloadRunnable downloadRunnable) {
    this.downloadRunnable = downloadRunnable;
  }
}
