/*
 * Runs after the file message document is written. It uploads a tick image to storage under the
 * sender's uid and updates both users' buddy list entries. The buddy's entry for the sender gets
 * its unread counter raised. Both entries get the send time and "File" as the last message text.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.FieldValue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

class MessageListener
        implements OnSuccessListener<Void> {
    final UrlListener urlListener;

    @Override
    public void onSuccess(Void task) {


        // There is one tick path per sender uid, so each send uploads to the same object instead
        // of adding a new one.
        com.google.firebase.storage.StorageReference tickRef = urlListener.uploadListener.sender.chatBuddy.storageRef.child("tick_1_buddy").child(Chatting_buddy.currentUid);

        // The tick image is an app raw resource, reached through an android.resource URI built
        // from its resource id.
        tickRef.putFile(Uri.parse("android.resource://xyz.evdezo.hibuddy/"+ R.raw.tick_1))
                .addOnSuccessListener(new ImageUploadSuccessListener(this,tickRef))
                .addOnFailureListener(new FileMessageFailureListener(this));


        // FieldValue.increment adds 1 on the server, so sends that land together each count;
        // update fails if the buddy document does not exist.
        urlListener.uploadListener.sender.chatBuddy.firestore.collection("users").document(urlListener.uploadListener.sender.chatBuddy.buddyUid).collection("buddies").document(Chatting_buddy.currentUid).update("unread_post", FieldValue.increment(1L));
        Map<String, Object> timeUp4 = new HashMap<>();
        timeUp4.put("last_active", Calendar.getInstance().getTimeInMillis());
        timeUp4.put("last_msg", "File");
        // The same map is written to both users' entries, so both lists show the same time and the
        // same text.
        urlListener.uploadListener.sender.chatBuddy.firestore.collection("users").document(urlListener.uploadListener.sender.chatBuddy.buddyUid).collection("buddies").document(Chatting_buddy.currentUid).update(timeUp4);
        urlListener.uploadListener.sender.chatBuddy.firestore.collection("users").document(Chatting_buddy.currentUid).collection("buddies").document(urlListener.uploadListener.sender.chatBuddy.buddyUid).update(timeUp4);

    }

    MessageListener(UrlListener urlListener) {
        this.urlListener = urlListener;
    }
}
