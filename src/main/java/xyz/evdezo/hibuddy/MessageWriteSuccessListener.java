/*
 * Runs after a video message document is written. It uploads a bundled tick drawable so that
 * drawable's URL can be stored on the message, increments the buddy's unread counter for this
 * sender, and stamps both users' buddy entries with the current time and "Video" as the last
 * message. The three Firestore updates and the tick upload are issued without waiting on one
 * another.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.FieldValue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

class MessageWriteSuccessListener implements OnSuccessListener<Void> {
    final VideoMessageUrlListener listener;
    @Override
    public void onSuccess(Void aVoid) {
        com.google.firebase.storage.StorageReference tickRef = listener.fileListener.sendTask.chat
                .storageRef.child("tick_1_buddy").child(Chatting_buddy.currentUid);
        // An android.resource URI naming a drawable bundled in the app package by its numeric id,
        // so putFile can read it like a file.
        Uri thumbUri = Uri.parse("android.resource://xyz.evdezo.hibuddy/"+R.drawable.tick_one_white);
        tickRef.putFile(thumbUri).addOnSuccessListener(new TickImageUploadListener(this,tickRef))
                .addOnFailureListener(new TickImageFailureListener(this));

        // FieldValue.increment is applied on the server, so concurrent sends each add one.
        listener.fileListener.sendTask.chat.firestore.collection("users").document(listener.fileListener.sendTask.chat.buddyUid)
                .collection("buddies").document(Chatting_buddy.currentUid).update("unread_post", FieldValue.increment(1L));

        // One map serves both buddy entries, so both sides get the same timestamp and label.
        Map<String, Object> lastActive = new HashMap<>();
        lastActive.put("last_active",Calendar.getInstance().getTimeInMillis());
        lastActive.put("last_msg","Video");

        listener.fileListener.sendTask.chat.firestore.collection("users").document(listener.fileListener.sendTask.chat.buddyUid)
                .collection("buddies").document(Chatting_buddy.currentUid).update(lastActive);

        listener.fileListener.sendTask.chat.firestore.collection("users").document(Chatting_buddy.currentUid)
                .collection("buddies").document(listener.fileListener.sendTask.chat.buddyUid).update(lastActive);

    }

    MessageWriteSuccessListener(VideoMessageUrlListener listener) {
        this.listener = listener;
    }
}
