package xyz.evdezo.hibuddy;

import android.view.View;

class ChatPhotoViewTapListener implements uk.co.senab.photoview.c_2.f_2 {
  final ChatItemListener itemListener;

  @Override
  public void a(View view, float x, float y) {
    itemListener.chat.chatLayout.setVisibility(View.VISIBLE);
    itemListener.chat.photoZoom.setVisibility(View.GONE);
  }

  ChatPhotoViewTapListener(ChatItemListener itemListener) {
    this.itemListener = itemListener;
  }
}
