/*
 * Restores the image download controls after a failure by hiding the progress bar and showing the
 * download button again. It touches views, so it is always posted with runOnUiThread.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

class ChatHideProgressRunnable implements Runnable {
  final ChatImageDownloadFailureListener failureListener;

  @Override
  public void run() {
    failureListener.downloadRunnable.clickListener.progressBar.setVisibility(View.GONE);
    failureListener.downloadRunnable.clickListener.downloadButton.setVisibility(View.VISIBLE);
  }

  ChatHideProgressRunnable(ChatImageDownloadFailureListener listener) {
    this.failureListener = listener;
  }
}
