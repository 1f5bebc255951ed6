package xyz.evdezo.hibuddy;

import android.view.View;

import i1.j_2;

import y1.h_2;

class ChatVideoShowThumbRunnable implements Runnable {
  final ChatVideoSaveSuccessListener saveListener;

  @Override
  public void run() {
    saveListener.videoClickListener.videoItemListener.progressBar.setVisibility(View.GONE);
    if (!saveListener.videoClickListener.videoItemListener.itemListener.chat.isFinishing()) {
      com.bumptech.glide.b_2.v(saveListener.videoClickListener.videoItemListener.itemListener.chat)
          .v(saveListener.file)
          .a(((h_2) h_2.t0(750, 1000).m()).i(j_2.a))
          .C0(saveListener.videoClickListener.videoItemListener.imageView);
    }
  }

  ChatVideoShowThumbRunnable(ChatVideoSaveSuccessListener saveListener) {
    this.saveListener = saveListener;
  }
}
