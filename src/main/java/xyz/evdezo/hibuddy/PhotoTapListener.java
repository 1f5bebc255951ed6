/*
 * Closes the full-screen image. A tap on the photo view shows the message bar again and removes
 * zoomImage, undoing what ImageClickListener set.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

class PhotoTapListener implements uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
    final Chatting_group.GroupChatAdapter parent;

    @Override
    public void onPhotoTap(View view, float x, float y) {
        parent.activity.ll_message_buddy.setVisibility(View.VISIBLE);
        parent.activity.zoomImage.setVisibility(View.GONE);
    }

    PhotoTapListener(Chatting_group.GroupChatAdapter parent) {
        this.parent = parent;
    }
}
