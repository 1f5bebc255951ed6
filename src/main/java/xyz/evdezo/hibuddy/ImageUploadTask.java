/*
 * Starts two Firebase Storage uploads for one group message: a thumbnail and the full image,
 * stored in separate folders under the group id and messageKey. The constructor sets each field
 * once, and the listener objects read them through the task instance they receive. When the image
 * upload succeeds, its download URL is requested and passed, with the upload snapshot, to
 * ImageMessagePoster. Progress, failure and completion each go to their own listener.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.Calendar;

/**
 * Sends one picked image to the group, as VideoSendTask sends a video: the thumbnail and the image
 * upload under the same messageKey, and the image's success chain posts the message.
 */
class ImageUploadTask implements Runnable {
    final Chatting_group chatGroup;
    final String messageKey;
    final Uri thumbnailUri;
    final Uri imageUri;
    final CollectionReference messageRef;

    @Override
    public void run() {
        StorageReference thumbRef = chatGroup.storageRef.child("sent_image_thumbnail_group")
                .child(chatGroup.groupId)
                .child(messageKey);
        // The thumbnail upload is not awaited, so the two uploads run at the same time and may
        // finish in either order.
        thumbRef.putFile(thumbnailUri)
                .addOnSuccessListener(new ImageUploadListener(this, thumbRef));

        // This is written on the shared chatGroup on every run, as "img" followed by the current
        // epoch milliseconds.
        chatGroup.uploadFileName = "img" + Calendar.getInstance().getTimeInMillis();

        final StorageReference imageRef = chatGroup.storageRef.child("sent_image_group")
                .child(chatGroup.groupId)
                .child(messageKey);
        imageRef.putFile(imageUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The URL is requested only after the put succeeds, so the object already
                        // exists when it is asked for.
                        imageRef.getDownloadUrl().addOnSuccessListener(new ImageMessagePoster(ImageUploadTask.this, taskSnapshot));
                    }
                })
                .addOnSuccessListener(new ImageUploadToast(this))
                .addOnFailureListener(new ImageUploadFailureIgnorer(this))
                .addOnProgressListener(new GroupUploadProgressListener(chatGroup))
                .addOnCompleteListener(new GroupImageUploadCompleteListener(this));
    }

    ImageUploadTask(Chatting_group chatting_group, String messageKey, Uri thumbnailUri, Uri imageUri, CollectionReference messageRef) {
        this.chatGroup = chatting_group;
        this.messageKey = messageKey;
        this.thumbnailUri = thumbnailUri;
        this.imageUri = imageUri;
        this.messageRef = messageRef;
    }
}
