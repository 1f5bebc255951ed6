/*
 * Runs after ImageUrlHandler's message write succeeds: clears the pending URI, starts the tick
 * image upload that ThumbnailUploadHandler and ThumbnailUrlHandler finish, and updates both users'
 * buddy entries. The upload and the three Firestore updates are all started without waiting on one
 * another.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.FieldValue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

class MessageSavedHandler implements OnSuccessListener<Void> {
    final ImageUrlHandler urlHandler;

    MessageSavedHandler(ImageUrlHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    @Override
    public void onSuccess(Void unused) {
        urlHandler.handler.chatting.pendingUri = null;
        // Same per-sender path as ImageMessageSavedHandler uses, so both flows write the one
        // storage object.
        com.google.firebase.storage.StorageReference thumbRef = urlHandler.handler.chatting.storageRef
                .child("tick_1_buddy")
                .child(Chatting_buddy.currentUid);
        thumbRef.putFile(Uri.parse("android.resource://xyz.evdezo.hibuddy/2131231091"))
                .addOnSuccessListener(new ThumbnailUploadHandler(this, thumbRef))
                .addOnFailureListener(new ThumbnailUploadFailureListener(this));
        // FieldValue.increment adds 1 on the server, so two sends close together raise the count
        // by 2.
        urlHandler.handler.chatting.firestore.collection("users")
                .document(urlHandler.handler.chatting.buddyUid)
                .collection("buddies")
                .document(Chatting_buddy.currentUid)
                .update("unread_post", FieldValue.increment(1L));
        Map msgMap = new HashMap();
        msgMap.put("last_active", Calendar.getInstance().getTimeInMillis());
        msgMap.put("last_msg", "Emoji");
        // The buddy's entry is keyed by the sender's uid and the sender's entry by the buddy's, so
        // each user sees the other's latest activity.
        urlHandler.handler.chatting.firestore.collection("users")
                .document(urlHandler.handler.chatting.buddyUid)
                .collection("buddies")
                .document(Chatting_buddy.currentUid)
                .update(msgMap);
        urlHandler.handler.chatting.firestore.collection("users")
                .document(Chatting_buddy.currentUid)
                .collection("buddies")
                .document(urlHandler.handler.chatting.buddyUid)
                .update(msgMap);
    }
}
