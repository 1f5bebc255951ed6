package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.storage.StorageReference;

import java.util.Calendar;

/**
 * Sends one video message: thumbnail and video upload in parallel under the same messageKey, and
 * the video's success chain posts the message.
 */
class VideoSendTask implements Runnable {
    final Chatting_group chatGroup;

    // message key for videos path
    final String messageKey;

    // video uris
    final Uri thumbnailUri;
    final Uri videoUri;

    // message collection reference
    final CollectionReference messageRef;
    @Override
    public void run() {
        // first upload thumbnail
        StorageReference thumbRef = chatGroup.storageRef.child("sent_video_thumbnail_group")
                .child(chatGroup.groupId)
                .child(messageKey);
        // Started first but not awaited, so the video upload below begins at once.
        thumbRef.putFile(thumbnailUri)
                .addOnSuccessListener(new ThumbnailUploadListener(this, thumbRef))
                .addOnFailureListener(new VideoThumbnailFailureIgnorer(this));

        // generate a name for the file
        chatGroup.uploadFileName = "vid" + Calendar.getInstance().getTimeInMillis();

        // upload the video file
        StorageReference videoRef = chatGroup.storageRef.child("sent_video_group")
                .child(chatGroup.groupId)
                .child(messageKey);

        videoRef.putFile(videoUri)
                .addOnSuccessListener(new GroupVideoFileUploadListener(this, videoRef))
                .addOnFailureListener(new GroupVideoUploadFailureListener(this))

                // add progress listener
                .addOnProgressListener(new GroupVideoUploadProgressListener(this))

                // Show progressbar until complete
                .addOnCompleteListener(new GroupVideoUploadCompleteListener(this));

    }

    VideoSendTask(Chatting_group chatGroup, String messageKey, Uri thumbnailUri, Uri videoUri, CollectionReference messageRef) {
        this.chatGroup = chatGroup;
        this.messageKey = messageKey;
        this.thumbnailUri = thumbnailUri;
        this.videoUri = videoUri;
        this.messageRef = messageRef;
    }
}
