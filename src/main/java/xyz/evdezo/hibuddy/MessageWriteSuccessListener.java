package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.m_2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import m6.h_2;

/**
 * Registered on the message write in VideoMessageUrlListener, so these updates run only after that
 * write reports success.
 */
class MessageWriteSuccessListener implements h_2<Void> {
    final VideoMessageUrlListener listener;
    @Override
    public void onSuccess(Void aVoid) {
        com.google.firebase.storage.h_2 tickRef = listener.fileListener.sendTask.chat
                .storageRef.d("tick_1_buddy").d(Chatting_buddy.currentUid);
        // Points at the bundled tick_one_white drawable by its resource id.
        Uri thumbUri = Uri.parse("android.resource://xyz.evdezo.hibuddy/"+R.drawable.tick_one_white);
        tickRef.x(thumbUri).i(new TickImageUploadListener(this,tickRef))
                .g(new TickImageFailureListener(this));

        listener.fileListener.sendTask.chat.firestore.d("users").U(listener.fileListener.sendTask.chat.buddyUid)
                .i("buddies").U(Chatting_buddy.currentUid).z("unread_post", m_2.c(1L));

        // The same map goes to both users' buddies entries, so both get one last_active time and
        // the fixed "Video" preview.
        Map<String, Object> lastActive = new HashMap<>();
        lastActive.put("last_active",Calendar.getInstance().getTimeInMillis());
        lastActive.put("last_msg","Video");

        listener.fileListener.sendTask.chat.firestore.d("users").U(listener.fileListener.sendTask.chat.buddyUid)
                .i("buddies").U(Chatting_buddy.currentUid).A(lastActive);

        listener.fileListener.sendTask.chat.firestore.d("users").U(Chatting_buddy.currentUid)
                .i("buddies").U(listener.fileListener.sendTask.chat.buddyUid).A(lastActive);

    }

    MessageWriteSuccessListener(VideoMessageUrlListener listener) {
        this.listener = listener;
    }
}
