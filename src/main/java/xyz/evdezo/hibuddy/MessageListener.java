package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.m_2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import m6.h_2;

/**
 * Runs once the file message is stored, then updates both users' buddy entries and sends the tick
 * image.
 */
class MessageListener
        implements h_2<Void> {
    final UrlListener urlListener;

    @Override
    public void onSuccess(Void task) {


        com.google.firebase.storage.h_2 tickRef = urlListener.uploadListener.sender.chatBuddy.storageRef.d("tick_1_buddy").d(Chatting_buddy.currentUid);

        tickRef.x(Uri.parse("android.resource://xyz.evdezo.hibuddy/"+ R.raw.tick_1))
                .i(new ImageUploadSuccessListener(this,tickRef))
                .g(new ImageMessageFailureListener(this));


        // Only the buddy's entry for the current user gets the unread_post change; the sender's
        // own entry never does.
        urlListener.uploadListener.sender.chatBuddy.firestore.d("users").U(urlListener.uploadListener.sender.chatBuddy.buddyUid).i("buddies").U(Chatting_buddy.currentUid).z("unread_post", m_2.c(1L));
        // One map feeds both entries, so both get the same last_active time and the label "File".
        Map<String, Object> timeUp4 = new HashMap<>();
        timeUp4.put("last_active", Calendar.getInstance().getTimeInMillis());
        timeUp4.put("last_msg", "File");
        urlListener.uploadListener.sender.chatBuddy.firestore.d("users").U(urlListener.uploadListener.sender.chatBuddy.buddyUid).i("buddies").U(Chatting_buddy.currentUid).A(timeUp4);
        urlListener.uploadListener.sender.chatBuddy.firestore.d("users").U(Chatting_buddy.currentUid).i("buddies").U(urlListener.uploadListener.sender.chatBuddy.buddyUid).A(timeUp4);

    }

    MessageListener(UrlListener urlListener) {
        this.urlListener = urlListener;
    }
}
