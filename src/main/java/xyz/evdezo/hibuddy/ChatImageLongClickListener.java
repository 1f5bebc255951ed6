/*
 * Long-pressing an image turns on selection mode for that message, unless selection mode is
 * already on. The message key and video path are stored on the chat screen as the target for the
 * context menu. The pressed row's adapter position becomes selectedItems, which the adapter's bind
 * compares against to keep the highlight. The toolbar title and buddy picture are hidden while the
 * context menu is shown.
 */
package xyz.evdezo.hibuddy;

import android.view.View;
import android.widget.LinearLayout;

class ChatImageLongClickListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final chatting_buddy_java message;
    final Chatting_buddy.ChatViewHolder holder;
    final LinearLayout chatLayout;

    @Override
    public boolean onLongClick(View v) {
        if (Chatting_buddy.selectionMode) return true;
        adapter.chat.messageId = message.getPostkey();
        adapter.chat.mediaPath = message.getVideo_file();
        adapter.chat.forwardPost = message.getPostkey();
        adapter.chat.toolbar.getMenu().clear();
        adapter.chat.toolbar.setTitle("");
        adapter.chat.buddyImage.setVisibility(View.INVISIBLE);
        adapter.chat.toolbar.inflateMenu(R.menu.context_menu_group_chat);
        adapter.chat.selectedItems = holder.getAdapterPosition();
        chatLayout.setBackgroundColor(adapter.chat.getResources().getColor(R.color.enter_text));
        adapter.chat.containerLayout = chatLayout;
        Chatting_buddy.selectionMode = Boolean.TRUE;
        return true;
    }

    ChatImageLongClickListener(ChatMessageAdapter adapter, chatting_buddy_java chatting_buddy_java, Chatting_buddy.ChatViewHolder holder, LinearLayout chatLayout) {
        this.adapter = adapter;
        this.message = chatting_buddy_java;
        this.holder = holder;
        this.chatLayout = chatLayout;
    }
}
