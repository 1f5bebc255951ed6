/*
 * Chains the follow-up writes for one group message once its document is stored. onSuccess starts
 * two independent paths. One uploads a tick image and then writes its download URL onto the
 * message. The other queries the group's members, bumps their unread counts and rewrites every
 * member's preview. messageFields is a separate static helper that builds the base field map for a
 * message document.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs once a group message document is written: uploads the tick image and stores its URL as
 * image_tick_one, then adds one unread post for every other member and sets each member's
 * last_active and "<senderName> : <message>" preview, as the video chain does.
 */
class PostUploadCallback implements OnSuccessListener<Void> {
    final Chatting_group chatGroup;
    final CollectionReference messageRef;
    final String postKey;
    final String message;

    PostUploadCallback(Chatting_group chatGroup, CollectionReference messageRef, String postKey, String message) {
        this.chatGroup = chatGroup;
        this.messageRef = messageRef;
        this.postKey = postKey;
        this.message = message;
    }

    /**
     * The fields every group message document carries, media paths empty; the media writers
     * overwrite the ones they fill.
     */
    static Map<String, Object> messageFields(Chatting_group chatGroup, String postKey) {
        Map<String, Object> map = new HashMap<>();
        map.put("image_file", "");
        map.put("video_file", "");
        map.put("other_file", "");
        map.put("audio_file", "");
        map.put("sentby", Chatting_group.uid);
        map.put("sentat", Calendar.getInstance().getTimeInMillis());
        map.put("postkey", postKey);
        map.put("message", "");
        map.put("starter_name", chatGroup.senderName);
        map.put("filename", "");
        map.put("download", "no");
        map.put("filesize", 0);
        map.put("thumbnail", "");
        map.put("originby", Chatting_group.uid);
        return map;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // The path depends only on the group id, so every message in a group uploads to the same
        // object and overwrites it.
        final StorageReference tickRef = chatGroup.storageRef.child("tick_1_group").child(chatGroup.groupId);
        // A URI naming the drawable by its resource id inside this package.
        tickRef.putFile(Uri.parse("android.resource://xyz.evdezo.hibuddy/" + R.drawable.tick_one_white))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The URL is asked for only after the upload succeeds; with no failure
                        // listeners, a failed step leaves image_tick_one unset.
                        tickRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                messageRef.document(postKey).update("image_tick_one", uri.toString());
                            }
                        });
                    }
                });

        // Runs alongside the upload, not after it, so the two may finish in either order.
        chatGroup.firestore.collection("groups").document(chatGroup.groupId).collection("members").get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot members) {
                        for (QueryDocumentSnapshot member : members) {
                            String memberId = member.getId();
                            // The sender gets no unread increment but still receives the
                            // last_active and last_msg update below.
                            if (!memberId.equals(Chatting_group.uid)) {
                                chatGroup.firestore.collection("users").document(memberId)
                                        .collection("groups_member_of").document(chatGroup.groupId)
                                        .update("unread_post", FieldValue.increment(1L));
                            }
                            Map<String, Object> updateMap = new HashMap<>();
                            updateMap.put("last_active", Calendar.getInstance().getTimeInMillis());
                            // Example: senderName A and message hi give the preview "A : hi".
                            updateMap.put("last_msg", chatGroup.senderName + " : " + message);
                            // update needs an existing groups_member_of entry; a member without
                            // one gets no preview, and the loop carries on.
                            chatGroup.firestore.collection("users").document(memberId)
                                    .collection("groups_member_of").document(chatGroup.groupId)
                                    .update(updateMap);
                        }
                    }
                });
    }
}
