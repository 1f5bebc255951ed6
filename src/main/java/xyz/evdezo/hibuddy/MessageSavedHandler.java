package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.m_2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import m6.h_2;

/**
 * Runs only after ImageUrlHandler's message write succeeds.
 */
class MessageSavedHandler implements h_2<Void> {
    final ImageUrlHandler urlHandler;

    MessageSavedHandler(ImageUrlHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    @Override
    public void onSuccess(Void unused) {
        // Cleared only on success; a failed write leaves pendingUri set.
        urlHandler.handler.chatting.pendingUri = null;
        com.google.firebase.storage.h_2 thumbRef = urlHandler.handler.chatting.storageRef
                .d("tick_1_buddy")
                .d(Chatting_buddy.currentUid);
        // Every call targets the same tick_1_buddy/currentUid path with a fixed resource Uri.
        thumbRef.x(Uri.parse("android.resource://xyz.evdezo.hibuddy/2131231091"))
                .i(new ThumbnailUploadHandler(this, thumbRef))
                .g(new ThumbnailUploadFailureListener(this));
        urlHandler.handler.chatting.firestore.d("users")
                .U(urlHandler.handler.chatting.buddyUid)
                .i("buddies")
                .U(Chatting_buddy.currentUid)
                .z("unread_post", m_2.c(1L));
        // One map goes to both entries, so last_active and last_msg match on each side; this path
        // uses "Emoji".
        Map msgMap = new HashMap();
        msgMap.put("last_active", Calendar.getInstance().getTimeInMillis());
        msgMap.put("last_msg", "Emoji");
        urlHandler.handler.chatting.firestore.d("users")
                .U(urlHandler.handler.chatting.buddyUid)
                .i("buddies")
                .U(Chatting_buddy.currentUid)
                .A(msgMap);
        urlHandler.handler.chatting.firestore.d("users")
                .U(Chatting_buddy.currentUid)
                .i("buddies")
                .U(urlHandler.handler.chatting.buddyUid)
                .A(msgMap);
    }
}
