/*
 * Shows the downloaded image in its message row on the UI thread by hiding the progress bar and
 * loading the file through Glide.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

class ChatShowImageRunnable implements Runnable {
  final ChatImageDownloadSuccessListener successListener;

  @Override
  public void run() {
    // Skipped for a finishing activity, so in that case the progress bar also stays visible.
    if (!successListener.downloadRunnable.clickListener.itemListener.chat.isFinishing()) {
      successListener.downloadRunnable.clickListener.progressBar.setVisibility(View.GONE);
      // imageFiles[0] is read at run time, so this loads the decrypted file. The image is scaled
      // to fit within 750 by 1000, and all disk cache levels are kept.
      com.bumptech.glide.Glide.with(successListener.downloadRunnable.clickListener.itemListener.chat)
          .load(successListener.imageFiles[0])
          .apply(((RequestOptions) RequestOptions.overrideOf(750, 1000).fitCenter()).diskCacheStrategy(DiskCacheStrategy.ALL))
          .into(successListener.downloadRunnable.clickListener.imageView);
    }
  }

  ChatShowImageRunnable(ChatImageDownloadSuccessListener listener) {
    this.successListener = listener;
  }
}
