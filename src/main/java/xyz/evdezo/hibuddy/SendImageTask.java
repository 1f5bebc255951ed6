/*
 * Starts sending an image. It uploads the thumbnail and the full image to storage paths keyed by
 * the current user, the buddy and the post key. Success and failure handlers go on both uploads,
 * and progress and completion handlers go on the full image. The two uploads run concurrently, so
 * their callbacks may arrive in either order. Before the full upload starts, it sets the chat's
 * pendingName to "img" followed by the current time in milliseconds.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.Calendar;

class SendImageTask implements Runnable {
    final Chatting_buddy chatting;
    final String postKey;
    final Uri thumbUri;
    final Uri imageUri;
    final File previewUri;
    final Uri previewSourceUri;
    final Blob iv;
    final CollectionReference chatRef;

    @Override
    public void run() {
        StorageReference tR = chatting.storageRef.child("sent_image_thumbnail_buddy").child(Chatting_buddy.currentUid).child(chatting.buddyUid).child(postKey);

        UploadTask ut = tR.putFile(thumbUri);
        ut.addOnSuccessListener(new TickUploadHandler(this,tR)).addOnFailureListener(new TickUploadFailureListener(this));

        // pendingName is shared state on the chat activity. A later send overwrites it, and any
        // handler reading it afterwards sees the newer name.
        chatting.pendingName = "img"+Calendar.getInstance().getTimeInMillis();

        // Same user, buddy and postKey path as the thumbnail, but under sent_image_buddy, so each
        // post has one thumbnail object and one full image object.
        StorageReference imageRef = chatting.storageRef.child("sent_image_buddy").child(Chatting_buddy.currentUid).child(chatting.buddyUid).child(postKey);
        UploadTask uploadTask = imageRef.putFile(imageUri);
        // Progress and completion handlers are attached only to the full image upload, so the
        // progress views track that file and not the thumbnail.
        uploadTask.addOnSuccessListener(new SentImageUploadHandler(this,imageRef)).addOnFailureListener(new UploadErrorListener(this))
                .addOnProgressListener(new UploadProgressListener(this))
                .addOnCompleteListener(new UploadCompleteListener(this));
    }

    SendImageTask(Chatting_buddy chatting, String postKey, Uri thumbUri, Uri imageUri, File previewUri, Uri previewSourceUri, Blob iv, CollectionReference chatRef) {
        this.chatting = chatting;
        this.postKey = postKey;
        this.thumbUri = thumbUri;
        this.imageUri = imageUri;
        this.previewUri = previewUri;
        this.previewSourceUri = previewSourceUri;
        this.iv = iv;
        this.chatRef = chatRef;
    }
}
