/*
 * A long press on a message row starts selection of that one message. The post key and video path
 * are stored on the chat screen for the context menu actions, and the toolbar is cleared and
 * refilled with that menu. The row is tinted and saved as containerLayout so that a later tap can
 * turn it white again.
 */
package xyz.evdezo.hibuddy;

import android.view.View;
import android.widget.LinearLayout;

class ChatMessageLongClickListener implements View.OnLongClickListener {
  final ChatMessageAdapter itemListener;
  final chatting_buddy_java message;
  final Chatting_buddy.ChatViewHolder holder;
  final LinearLayout layout;

  ChatMessageLongClickListener(ChatMessageAdapter itemListener, chatting_buddy_java message,
      Chatting_buddy.ChatViewHolder holder, LinearLayout layout) {
    this.itemListener = itemListener;
    this.message = message;
    this.holder = holder;
    this.layout = layout;
  }

  @Override
  public boolean onLongClick(View v) {
    boolean returnValue = true;
    // While any row is already selected, the long press is consumed and nothing changes, because
    // selectionMode is a static flag.
    if (Chatting_buddy.selectionMode) {
      return true;
    }
    itemListener.chat.messageId = message.getPostkey();
    itemListener.chat.mediaPath = message.getVideo_file();
    itemListener.chat.forwardPost = message.getPostkey();
    itemListener.chat.toolbar.getMenu().clear();
    itemListener.chat.toolbar.setTitle("");
    itemListener.chat.buddyImage.setVisibility(View.INVISIBLE);
    itemListener.chat.toolbar.inflateMenu(R.menu.context_menu_group_chat);

    // Position of the held row in the adapter; clearing the selection resets it to 0.
    itemListener.chat.selectedItems = holder.getAdapterPosition();
    layout.setBackgroundColor(
        itemListener.chat.getResources().getColor(R.color.enter_text));
    itemListener.chat.containerLayout = layout;

    Chatting_buddy.selectionMode = Boolean.TRUE;
    return returnValue;
  }
}
