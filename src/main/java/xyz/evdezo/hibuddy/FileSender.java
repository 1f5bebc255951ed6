/*
 * Uploads one chosen file to Firebase Storage and starts the listener chain that turns it into a
 * chat message. run reserves a new document id in the two users' shared message collection. It
 * then uploads the file under a storage path built from both uids and that id. On success,
 * UploadListener receives the same id, file name and collection, so the storage object and the
 * message document share one key.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.StorageReference;

import java.io.File;

class FileSender
        implements Runnable {
    final Chatting_buddy chatBuddy;
    final Uri fileUri;

    @Override
    public void run() {
        // Both users share one chat path, ordered by the smaller uid first
        com.google.firebase.firestore.CollectionReference msgRef = Chatting_buddy.currentUid.compareTo(
                chatBuddy.buddyUid) < 0 ? chatBuddy.firestore.collection("msg_buddy_chat").document(
                Chatting_buddy.currentUid).collection(
                chatBuddy.buddyUid) : chatBuddy.firestore.collection("msg_buddy_chat").document(
                chatBuddy.buddyUid).collection(
                Chatting_buddy.currentUid);
        // document() only makes a local reference with a random id and writes nothing; this id is
        // reused as the storage object name and the message document id.
        String postKey = msgRef.document().getId();
        String fileName = new File(fileUri.getPath()).getName();
        StorageReference storageReference = chatBuddy.storageRef.child(
                "sent_file_buddy").child(Chatting_buddy.currentUid).child(
                chatBuddy.buddyUid).child(postKey);
        // Only the success listener carries data onward; the progress and complete listeners get
        // just this sender.
        storageReference.putFile(fileUri).addOnFailureListener(new FailureListener(this)).addOnSuccessListener(new UploadListener(this,
                storageReference, postKey, fileName, msgRef)).addOnProgressListener(new ImageUploadProgressListener
                (this))
                .addOnCompleteListener(new ImageUploadCompleteListener(this));


     }

    FileSender(Chatting_buddy chatting_buddy, Uri uri) {
        chatBuddy = chatting_buddy;
        fileUri = uri;
     }
}
