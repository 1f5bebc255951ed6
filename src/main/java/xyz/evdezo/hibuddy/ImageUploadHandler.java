/*
 * Starts the plain image send path: when the upload to ref succeeds, fetches its download URL and
 * hands it with the snapshot to ImageUrlHandler, which builds the message. The chat screen,
 * postKey and chatRef stored here are read later by ImageUrlHandler, MessageSavedHandler and
 * ThumbnailUrlHandler.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;

class ImageUploadHandler implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final com.google.firebase.storage.StorageReference ref;
    final String postKey;
    final com.google.firebase.firestore.CollectionReference chatRef;
    final Chatting_buddy chatting;

    ImageUploadHandler(Chatting_buddy chatting, com.google.firebase.storage.StorageReference ref, String postKey,
            com.google.firebase.firestore.CollectionReference chatRef) {
        this.chatting = chatting;
        this.ref = ref;
        this.postKey = postKey;
        this.chatRef = chatRef;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        ref.getDownloadUrl()
                .addOnSuccessListener(new ImageUrlHandler(this, taskSnapshot));
    }

}
