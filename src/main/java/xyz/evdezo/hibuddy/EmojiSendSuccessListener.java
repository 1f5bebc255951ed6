/*
 * After an emoji message is written, uploads a tick image to Storage at "tick_1_buddy/<current
 * uid>". It also writes the current time and "Emoji" as the last message to both users' buddy
 * entries. The upload continues through EmojiUploadSuccessListener and then
 * EmojiUrlSuccessListener. Those store the image's download URL in the message's "image_tick_one"
 * field.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class EmojiSendSuccessListener implements OnSuccessListener<Void> {
    final AudioUploadSuccessHandler handler;

    @Override
    public void onSuccess(Void aVoid) {
        // The path depends only on the sender's uid, so every upload from this user goes to the
        // same Storage object.
        StorageReference pRef2 = handler.handler.chatting.storageRef.child("tick_1_buddy").child(Chatting_buddy.currentUid);
        pRef2.putFile(Uri.parse("android.resource://xyz.evdezo.hibuddy/2131231091"))
                .addOnSuccessListener(new EmojiUploadSuccessListener(this, pRef2));
        Map<String, Object> map1 = new HashMap<>();
        map1.put("last_active", Calendar.getInstance().getTimeInMillis());
        map1.put("last_msg", "Emoji");
        // The same map is written to both sides, so both buddy lists show the same time and
        // preview.
        handler.handler.chatting.firestore.collection("users").document(handler.handler.chatting.buddyUid).collection("buddies")
                .document(Chatting_buddy.currentUid).update(map1);
        handler.handler.chatting.firestore.collection("users").document(Chatting_buddy.currentUid).collection("buddies")
                .document(handler.handler.chatting.buddyUid).update(map1);
    }

    EmojiSendSuccessListener(AudioUploadSuccessHandler audioUploadSuccessHandler) {
        this.handler = audioUploadSuccessHandler;
    }
}
