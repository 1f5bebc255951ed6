package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.h_2;

import java.io.File;

/**
 * Starts the file upload and chains the listeners that later write the message.
 */
class FileSender
        implements Runnable {
    final Chatting_buddy chatBuddy;
    final Uri fileUri;

    @Override
    public void run() {
        // Both users share one chat path, ordered by the smaller uid first
        com.google.firebase.firestore.b_2 documentReference = Chatting_buddy.currentUid.compareTo(
                chatBuddy.buddyUid) < 0 ? chatBuddy.firestore.d("msg_buddy_chat").U(
                Chatting_buddy.currentUid).i(
                chatBuddy.buddyUid) : chatBuddy.firestore.d("msg_buddy_chat").U(
                chatBuddy.buddyUid).i(
                Chatting_buddy.currentUid);
        // This key is reused as the storage name and as postKey in UploadListener.
        String string = documentReference.T().o();
        // Only the last path segment is kept, e.g. /a/b/report.pdf gives report.pdf.
        String string2 = new File(fileUri.getPath()).getName();
        // Sender uid comes before buddy uid here, so each direction has its own storage folder.
        h_2 storageReference = chatBuddy.storageRef.d(
                "sent_file_buddy").d(Chatting_buddy.currentUid).d(
                chatBuddy.buddyUid).d(string);
        storageReference.x(fileUri).g(new FailureListener(this)).i(new UploadListener(this,
                storageReference, string, string2, documentReference)).K(new ImageUploadProgressListener
                (this))
                .e(new ImageUploadCompleteListener(this));


     }

    FileSender(Chatting_buddy chatting_buddy, Uri uri) {
        chatBuddy = chatting_buddy;
        fileUri = uri;
     }
}
