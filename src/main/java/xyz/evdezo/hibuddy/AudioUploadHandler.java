/*
 * First step of an audio send: once the file upload to ref finishes, asks ref for its download URL
 * and hands it, with the upload snapshot, to AudioUploadSuccessHandler, which writes the chat
 * message. The fields carry the chat screen, message key, iv and target collection through to that
 * step.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;

class AudioUploadHandler implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final com.google.firebase.storage.StorageReference ref;
    final String postKey;
    final com.google.firebase.firestore.Blob iv;
    final com.google.firebase.firestore.CollectionReference chatRef;
    final Chatting_buddy chatting;

    AudioUploadHandler(Chatting_buddy chatting, com.google.firebase.storage.StorageReference ref, String postKey,
            com.google.firebase.firestore.Blob iv, com.google.firebase.firestore.CollectionReference chatRef) {
        this.chatting = chatting;
        this.ref = ref;
        this.postKey = postKey;
        this.iv = iv;
        this.chatRef = chatRef;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        ref.getDownloadUrl()
                .addOnSuccessListener(new AudioUploadSuccessHandler(this, taskSnapshot));
    }

}
