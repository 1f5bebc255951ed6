/*
 * Runs after ImageUrlReadyHandler's message document is saved: clears the pending URI, uploads a
 * fixed app resource as a tick image, and updates both users' buddy entries. The tick upload
 * continues through ImageThumbnailUploadHandler and ImageThumbnailUrlHandler, which attach its URL
 * to the message.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.FieldValue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

class ImageMessageSavedHandler implements OnSuccessListener<Void> {
    final ImageUrlReadyHandler urlHandler;

    ImageMessageSavedHandler(ImageUrlReadyHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    @Override
    public void onSuccess(Void unused) {
        // ImageUrlReadyHandler has already copied this into the document, so it can be dropped
        // once the write succeeds.
        urlHandler.handler.task.chatting.pendingUri = null;
        // The path depends only on the sender's uid, so each new upload from this user replaces
        // the same storage object.
        com.google.firebase.storage.StorageReference thumbRef =
                urlHandler.handler.task.chatting.storageRef
                        .child("tick_1_buddy")
                        .child(Chatting_buddy.currentUid);
        thumbRef.putFile(Uri.parse("android.resource://xyz.evdezo.hibuddy/2131231091"))
                .addOnSuccessListener(new ImageThumbnailUploadHandler(this, thumbRef))
                .addOnFailureListener(new ImageThumbnailFailureListener(this));
        // A server-side increment of the buddy's unread counter for this sender, so sends close
        // together don't lose counts.
        urlHandler.handler.task.chatting.firestore.collection("users")
                .document(urlHandler.handler.task.chatting.buddyUid)
                .collection("buddies")
                .document(Chatting_buddy.currentUid)
                .update("unread_post", FieldValue.increment(1L));
        // One map serves both update calls, giving each side's entry the same timestamp.
        Map msgMap = new HashMap();
        msgMap.put("last_active", Calendar.getInstance().getTimeInMillis());
        msgMap.put("last_msg", "Image");
        urlHandler.handler.task.chatting.firestore.collection("users")
                .document(urlHandler.handler.task.chatting.buddyUid)
                .collection("buddies")
                .document(Chatting_buddy.currentUid)
                .update(msgMap);
        urlHandler.handler.task.chatting.firestore.collection("users")
                .document(Chatting_buddy.currentUid)
                .collection("buddies")
                .document(urlHandler.handler.task.chatting.buddyUid)
                .update(msgMap);
    }
}
