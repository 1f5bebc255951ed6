/*
 * Starts sending a video. The thumbnail and the video upload concurrently to storage paths keyed
 * by current user, buddy and post key. The thumbnail chain ends by putting its URL in
 * chat.tempUri. The video chain writes the message document, which reads tempUri and pendingName.
 * Progress, failure, completion and a done toast are attached to the video upload. pendingName is
 * set to "vid" plus a millisecond timestamp before the video upload begins.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.Calendar;

class SendVideoTask implements Runnable {
    final Chatting_buddy chat;
    final String postKey;
    final CollectionReference collectionRef;
    final Uri thumbUri;
    final Uri videoUri;

    @Override
    public void run() {
        StorageReference tR = chat.storageRef.child("sent_video_thumbnail_buddy")
                .child(Chatting_buddy.currentUid).child(chat.buddyUid).child(postKey);

        UploadTask ut = tR.putFile(thumbUri);
        ut.addOnSuccessListener(new VideoThumbnailUploadListener(this, tR))
                .addOnFailureListener(new VideoThumbnailFailureListener(this));

        // The message later records pendingName as its filename, and the local copy is saved under
        // it. A newer send changing it in between changes both.
        chat.pendingName = "vid"+Calendar.getInstance().getTimeInMillis();

        StorageReference imageRef = chat.storageRef.child("sent_video_buddy")
                .child(Chatting_buddy.currentUid).child(chat.buddyUid).child(postKey);

        UploadTask uploadTask = imageRef.putFile(videoUri);
        // Two success listeners are attached. VideoFileUploadListener goes on to write the
        // message, and VideoUploadDoneListener only shows a toast.
        uploadTask.addOnSuccessListener(new VideoFileUploadListener(this,imageRef))
                .addOnFailureListener(new VideoUploadFailureListener(this))
                .addOnProgressListener(new VideoUploadProgressListener(this))
                .addOnCompleteListener(new VideoUploadCompleteListener(this))
                .addOnSuccessListener(new VideoUploadDoneListener(this));

    }

    SendVideoTask(Chatting_buddy chat, String postKey, Uri thumbUri, Uri imageUri, CollectionReference collectionRef) {
        this.chat = chat;
        this.postKey = postKey;
        this.thumbUri = thumbUri;
        // The constructor's imageUri parameter is the file stored here as the video to upload and
        // copy.
        this.videoUri = imageUri;
        this.collectionRef = collectionRef;
    }

}
