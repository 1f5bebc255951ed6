package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.storage.StorageReference;

import java.io.File;

/**
 * Uploads one chosen file to sent_file_group/<groupId>/<senderId> and attaches its listeners.
 */
class FileSendTask implements Runnable {
    final Chatting_group chatGroup;
    final Uri uri;
    @Override
    public void run() {
        CollectionReference messageRef = chatGroup.firestore.collection("msg_group_chat").document(chatGroup.groupId).collection("msg");
        // document() with no path only generates a fresh auto-ID locally, so every upload gets its
        // own storage path even when file names repeat.
        String senderId = messageRef.document().getId();
        // Only the last path segment is kept, as the local copy's name.
        String fileName = new File(uri.getPath()).getName();
        StorageReference sentfileRef = chatGroup.storageRef.child("sent_file_group").child(chatGroup.groupId)
                .child(senderId);
        sentfileRef
                .putFile(uri)
                .addOnFailureListener(new FileSendFailureIgnorer(this))
                .addOnSuccessListener(new FileSendSuccessListener(this, sentfileRef, senderId, fileName, messageRef))
                .addOnProgressListener(new GroupUploadProgressListener(chatGroup))
                .addOnCompleteListener(new FileUploadCompleteListener(this));
    }

    FileSendTask(Chatting_group chattingGroup, Uri fileuri) {
        this.chatGroup = chattingGroup;
        this.uri = fileuri;
    }
}
