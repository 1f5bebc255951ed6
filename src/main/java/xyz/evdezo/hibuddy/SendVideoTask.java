package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.b_2;
import com.google.firebase.storage.h_2;
import com.google.firebase.storage.u_2;

import java.util.Calendar;

/**
 * Starts the thumbnail and video uploads for one video message, both keyed by currentUid, buddyUid
 * and postKey under different first keys.
 */
class SendVideoTask implements Runnable {
    final Chatting_buddy chat;
    final String postKey;
    final b_2 collectionRef;
    final Uri thumbUri;
    final Uri videoUri;

    @Override
    public void run() {
        h_2 tR = chat.storageRef.d("sent_video_thumbnail_buddy")
                .d(Chatting_buddy.currentUid).d(chat.buddyUid).d(postKey);

        u_2 ut = tR.x(thumbUri);
        ut.i(new VideoThumbnailUploadListener(this, tR))
                .g(new VideoThumbnailFailureListener(this));

        // Read later by SaveVideoFileRunnable and the message map as the file name, so "vid123" is
        // stored on disk as "chatvid123.mp4".
        chat.pendingName = "vid"+Calendar.getInstance().getTimeInMillis();

        h_2 imageRef = chat.storageRef.d("sent_video_buddy")
                .d(Chatting_buddy.currentUid).d(chat.buddyUid).d(postKey);

        u_2 uploadTask = imageRef.x(videoUri);
        // VideoFileUploadListener and VideoUploadDoneListener are both attached through i, so one
        // successful upload fires both.
        uploadTask.i(new VideoFileUploadListener(this,imageRef))
                .g(new VideoUploadFailureListener(this))
                .K(new VideoUploadProgressListener(this))
                .e(new VideoUploadCompleteListener(this))
                .i(new VideoUploadDoneListener(this));

    }

    SendVideoTask(Chatting_buddy chat, String postKey, Uri thumbUri, Uri imageUri, b_2 collectionRef) {
        this.chat = chat;
        this.postKey = postKey;
        this.thumbUri = thumbUri;
        // The fourth constructor argument is the video URI, whatever its parameter name.
        this.videoUri = imageUri;
        this.collectionRef = collectionRef;
    }

}
