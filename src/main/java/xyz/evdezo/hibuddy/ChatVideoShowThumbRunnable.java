/*
 * Shows the downloaded video file in its row on the UI thread. The progress bar is hidden first,
 * and Glide loads the file into the row's image view unless the activity is finishing.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

class ChatVideoShowThumbRunnable implements Runnable {
  final ChatVideoSaveSuccessListener saveListener;

  @Override
  public void run() {
    // Hidden before the finishing check, so the bar goes away even when nothing is loaded.
    saveListener.videoClickListener.videoItemListener.progressBar.setVisibility(View.GONE);
    if (!saveListener.videoClickListener.videoItemListener.itemListener.chat.isFinishing()) {
      // Glide draws a frame from the local video file, scaled to fit within 750 by 1000, with
      // every disk cache level kept.
      com.bumptech.glide.Glide.with(saveListener.videoClickListener.videoItemListener.itemListener.chat)
          .load(saveListener.file)
          .apply(((RequestOptions) RequestOptions.overrideOf(750, 1000).fitCenter()).diskCacheStrategy(DiskCacheStrategy.ALL))
          .into(saveListener.videoClickListener.videoItemListener.imageView);
    }
  }

  ChatVideoShowThumbRunnable(ChatVideoSaveSuccessListener saveListener) {
    this.saveListener = saveListener;
  }
}
