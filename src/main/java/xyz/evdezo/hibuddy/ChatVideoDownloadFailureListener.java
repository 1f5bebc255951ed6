/*
 * Handles a failed video download. It posts ChatVideoHideProgressRunnable to the UI thread to hide
 * the video row's progress bar, then shows a short toast with the same string resource the image
 * failure path uses.
 */
package xyz.evdezo.hibuddy;

import android.widget.Toast;

class ChatVideoDownloadFailureListener implements com.google.android.gms.tasks.OnFailureListener {
  final ChatVideoDownloadClickListener videoClickListener;

  @Override
  public void onFailure(Exception exception) {
    videoClickListener.videoItemListener.itemListener.chat.runOnUiThread(new ChatVideoHideProgressRunnable(this));
    Toast.makeText(videoClickListener.videoItemListener.itemListener.chat, videoClickListener.videoItemListener.itemListener.chat.getResources().getString(R.string.add_gp2),
        Toast.LENGTH_SHORT).show();
  }

  ChatVideoDownloadFailureListener(ChatVideoDownloadClickListener videoClickListener) {
    this.videoClickListener = videoClickListener;
  }
}
