/*
 * Runs after a text message document is saved. It starts the tick-image upload, continued by
 * ThumbnailUploadSuccessListener and then ThumbnailUrlSuccessListener. It raises the recipient's
 * unread counter by one and writes the last-active time and a preview to both users' buddy
 * entries. messageKey tells the later steps which message document to update.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.storage.StorageReference;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SendMessageSuccessListener implements OnSuccessListener<Void> {
    final SendMessageTask task;
    final String messageKey;

    @Override
    public void onSuccess(Void aVoid) {
        StorageReference tickRef = task.chat.storageRef.child("tick_1_buddy").child(Chatting_buddy.currentUid);
        tickRef.putFile(Uri.parse("android.resource://xyz.evdezo.hibuddy/2131231091"))
                .addOnSuccessListener(new ThumbnailUploadSuccessListener(SendMessageSuccessListener.this, tickRef))
                .addOnFailureListener(new SendMessageFailureListener(this));
        task.chat.firestore.collection("users").document(task.chat.buddyUid).collection("buddies").document(Chatting_buddy.currentUid)
                .update("unread_post", FieldValue.increment(1L));
        Map<String, Object> tsMap = new HashMap<>();
        tsMap.put("last_active", Calendar.getInstance().getTimeInMillis());
        // An encrypted message leaves no plain text in the preview either.
        tsMap.put("last_msg", task.chat.encrypted ? "" : truncatePreview(task.text));
        task.chat.firestore.collection("users").document(task.chat.buddyUid).collection("buddies").document(Chatting_buddy.currentUid)
                .update(tsMap);
        task.chat.firestore.collection("users").document(Chatting_buddy.currentUid).collection("buddies").document(task.chat.buddyUid)
                .update(tsMap);
    }

    SendMessageSuccessListener(SendMessageTask sendMessageTask, String messageKey) {
        this.task = sendMessageTask;
        this.messageKey = messageKey;
    }

    /**
     * Keeps at most the first five characters: "Hello world" becomes "Hello", "Hi" stays "Hi", and
     * null or empty input is returned unchanged.
     */
    private String truncatePreview(String message) {
        if (TextUtils.isEmpty(message) || message.length() <= 5) return message;
        return message.substring(0, 5);
    }
}
