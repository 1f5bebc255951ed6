package xyz.evdezo.hibuddy;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Long-press handler whose body matches LongClickMenuListener step for step. It stores the
 * message's post key and video path on the activity, replaces the toolbar with the group chat
 * context menu, hides the group image and marks the row as selected. It then sets the shared
 * isActionMode flag.
 */
class LongClickSelectListener implements View.OnLongClickListener{
    final Chatting_group.GroupChatAdapter parent;
    final chatting_group_java message;
    final Chatting_group.ChatViewHolder holder;
    final LinearLayout layout;

    @Override
    public boolean onLongClick(View v) {
        // Returning true here also consumes the press when another row is already selected, so
        // only one row is selected at a time.
        if(Chatting_group.isActionMode)
            return true;
        parent.activity.selectedMessageKey = message.getPostkey();
        parent.activity.mediaPath = message.getVideo_file();
        parent.activity.postKey = message.getPostkey();
        parent.activity.toolbar.getMenu().clear();
        parent.activity.toolbar.setTitle("");
        parent.activity.groupImage.setVisibility(View.INVISIBLE);
        parent.activity.toolbar.inflateMenu(R.menu.context_menu_group_chat);
        // The adapter position is stored so the activity knows which row the selection refers to.
        parent.activity.selectedPosition = holder.getAdapterPosition();
        layout.setBackgroundColor(parent.activity.getResources().getColor(R.color.enter_text));
        parent.activity.backgroundLayout = layout;
        Chatting_group.isActionMode = Boolean.TRUE;
        return true;
    }

    LongClickSelectListener(Chatting_group.GroupChatAdapter parent, chatting_group_java message,
                            Chatting_group.ChatViewHolder holder, LinearLayout layout) {
        this.parent = parent;
        this.message = message;
        this.holder = holder;
        this.layout = layout;
    }
}
