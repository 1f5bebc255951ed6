/*
 * Hides the video row's progress bar after a failed download; unlike the image version, it shows
 * no download button again.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

class ChatVideoHideProgressRunnable implements Runnable {
  final ChatVideoDownloadFailureListener videoFailureListener;

  ChatVideoHideProgressRunnable(ChatVideoDownloadFailureListener videoFailureListener) {
    this.videoFailureListener = videoFailureListener;
  }

  @Override
  public void run() {
    videoFailureListener.videoClickListener.videoItemListener.progressBar.setVisibility(View.GONE);

  }
}
