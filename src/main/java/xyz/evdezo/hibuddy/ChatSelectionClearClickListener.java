/*
 * A tap on a row ends selection mode when it is active. The toolbar is reset, the given row is
 * painted white and selectedItems returns to 0; outside selection mode the tap is ignored.
 */
package xyz.evdezo.hibuddy;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

class ChatSelectionClearClickListener implements View.OnClickListener {
  final ChatMessageAdapter itemListener;
  final LinearLayout layout;

  @Override
  public void onClick(View v) {
    if (Chatting_buddy.selectionMode) {
      itemListener.chat.resetActionBar();
      layout.setBackgroundColor(Color.parseColor("#ffffff"));
      itemListener.chat.selectedItems = 0;
    }
  }

  ChatSelectionClearClickListener(ChatMessageAdapter itemListener, LinearLayout layout) {
    this.itemListener = itemListener;
    this.layout = layout;
  }
}
