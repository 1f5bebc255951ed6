package xyz.evdezo.hibuddy;

import android.view.View;

class PhotoTapListener implements uk.co.senab.photoview.c_2.f_2 {
    final Chatting_group.GroupChatAdapter parent;

    @Override
    public void a(View view, float x, float y) {
        // Any tap on the zoomed photo brings the chat back and hides the zoom view.
        parent.activity.chatLayout.setVisibility(View.VISIBLE);
        parent.activity.zoomImage.setVisibility(View.GONE);
    }

    PhotoTapListener(Chatting_group.GroupChatAdapter parent) {
        this.parent = parent;
    }
}
