package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.m_2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import m6.h_2;

/**
 * Runs only after ImageUrlReadyHandler's message write succeeds.
 */
class ImageMessageSavedHandler implements h_2<Void> {
    final ImageUrlReadyHandler urlHandler;

    ImageMessageSavedHandler(ImageUrlReadyHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    @Override
    public void onSuccess(Void unused) {
        // Cleared only on success; a failed write leaves pendingUri set.
        urlHandler.handler.task.chatting.pendingUri = null;
        com.google.firebase.storage.h_2 thumbRef =
                urlHandler.handler.task.chatting.storageRef
                        .d("tick_1_buddy")
                        .d(Chatting_buddy.currentUid);
        // Same fixed resource and tick_1_buddy/currentUid path as MessageSavedHandler.
        thumbRef.x(Uri.parse("android.resource://xyz.evdezo.hibuddy/2131231091"))
                .i(new ImageThumbnailUploadHandler(this, thumbRef))
                .g(new ImageThumbnailFailureListener(this));
        // Only the buddy's entry gets unread_post; the sender's entry gets just the summary map.
        urlHandler.handler.task.chatting.firestore.d("users")
                .U(urlHandler.handler.task.chatting.buddyUid)
                .i("buddies")
                .U(Chatting_buddy.currentUid)
                .z("unread_post", m_2.c(1L));
        // One map for both entries keeps last_active identical; this path uses "Image".
        Map msgMap = new HashMap();
        msgMap.put("last_active", Calendar.getInstance().getTimeInMillis());
        msgMap.put("last_msg", "Image");
        urlHandler.handler.task.chatting.firestore.d("users")
                .U(urlHandler.handler.task.chatting.buddyUid)
                .i("buddies")
                .U(Chatting_buddy.currentUid)
                .A(msgMap);
        urlHandler.handler.task.chatting.firestore.d("users")
                .U(Chatting_buddy.currentUid)
                .i("buddies")
                .U(urlHandler.handler.task.chatting.buddyUid)
                .A(msgMap);
    }
}
