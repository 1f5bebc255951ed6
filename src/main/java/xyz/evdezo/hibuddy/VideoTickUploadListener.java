package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;

/**
 * Runs after the message document is set: uploads the tick image and updates every member's group
 * entry.
 */
class VideoTickUploadListener implements OnSuccessListener<Void> {
    final VideoMessagePoster poster;
    @Override
    public void onSuccess(Void aVoid) {
        StorageReference tickRef = poster.fileListener.videoTask.chatGroup.storageRef.child("tick_1_group")
                .child(poster.fileListener.videoTask.chatGroup.groupId);
        // The path is tick_1_group/<groupId> for every message, so each upload replaces the
        // previous object.
        tickRef.putFile(Uri.parse("android.resource://xyz.evdezo.hibuddy/2131231091"))
                .addOnSuccessListener(new TickUploadSuccessListener(this, tickRef))
                .addOnFailureListener(new TickUploadFailureIgnorer(this));

        // and increase unread_post count for all members
        poster.fileListener.videoTask.chatGroup.firestore.collection("groups").document(poster.fileListener.videoTask.chatGroup.groupId)
                .collection("members").get()
                .addOnCompleteListener(new MembersUnreadListener(this));
    }

    VideoTickUploadListener(VideoMessagePoster videoMessagePoster) {
        poster = videoMessagePoster;
    }
}
