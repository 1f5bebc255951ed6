/*
 * Long-pressing a file message turns on selection mode and makes that message the target of the
 * group-chat context menu. If selection mode is already on, nothing changes. The message key,
 * video path and adapter position are copied into the chat screen's fields. The toolbar then swaps
 * to the context menu and the row is highlighted. ChatFileClickListener and the adapter read these
 * values back when the selection is cleared or rows are rebound.
 */
package xyz.evdezo.hibuddy;

import android.view.View;
import android.widget.LinearLayout;

class ChatFileLongClickListener implements View.OnLongClickListener {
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

    ChatFileLongClickListener(ChatMessageAdapter adapter, chatting_buddy_java chatting_buddy_java, Chatting_buddy.ChatViewHolder holder, LinearLayout chatLayout) {
        this.adapter = adapter;
        this.message = chatting_buddy_java;
        this.holder = holder;
        this.chatLayout = chatLayout;
    }
}
