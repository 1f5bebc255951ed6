/*
 * Closes the full-screen image: a tap on the zoomable photo shows the chat layout again and
 * removes photoZoom, undoing what ChatImageToggleClickListener set up.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

class ChatPhotoViewTapListener implements uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
  final ChatMessageAdapter itemListener;

  @Override
  public void onPhotoTap(View view, float x, float y) {
    itemListener.chat.chatLayout.setVisibility(View.VISIBLE);
    itemListener.chat.photoZoom.setVisibility(View.GONE);
  }

  ChatPhotoViewTapListener(ChatMessageAdapter itemListener) {
    this.itemListener = itemListener;
  }
}
