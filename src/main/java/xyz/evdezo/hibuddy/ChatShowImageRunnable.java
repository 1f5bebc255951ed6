package xyz.evdezo.hibuddy;

import android.view.View;

import i1.j_2;

import y1.h_2;

class ChatShowImageRunnable implements Runnable {
  final ChatImageDownloadSuccessListener successListener;

  @Override
  public void run() {
    if (!successListener.downloadRunnable.clickListener.itemListener.chat.isFinishing()) {
      successListener.downloadRunnable.clickListener.progressBar.setVisibility(View.GONE);
      com.bumptech.glide.b_2.v(successListener.downloadRunnable.clickListener.itemListener.chat)
          .v(successListener.imageFiles[0])
          .a(((h_2) h_2.t0(750, 1000).m()).i(j_2.a))
          .C0(successListener.downloadRunnable.clickListener.imageView);
    }
  }

  ChatShowImageRunnable(ChatImageDownloadSuccessListener listener) {
    this.successListener = listener;
  }
}
