/*
 * Final step of a group image send: with the image's download URL, it fills the message map and
 * writes it to messageRef under postKey. Both constructors copy the same three references from
 * their task and differ only in hasThumbnail. The filename comes from chatGroup.uploadFileName,
 * state on the activity, not from the task.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.storage.UploadTask;

import java.util.Map;

/**
 * Writes the image message once the image's download URL is known, then runs the tick and unread
 * step. The thumbnail is the uploaded thumbnail's URL when it has arrived, else the image itself.
 */
class ImageMessagePoster implements OnSuccessListener<Uri> {
    final Chatting_group chatGroup;
    final CollectionReference messageRef;
    final String postKey;
    final UploadTask.TaskSnapshot snapshot;
    final boolean hasThumbnail;

    // a sticker or other image sent without a separate thumbnail (uploadImage)
    ImageMessagePoster(ThumbnailUploadTask task, UploadTask.TaskSnapshot snapshot) {
        this.chatGroup = task.outer;
        this.messageRef = task.docRef;
        this.postKey = task.fileName;
        this.snapshot = snapshot;
        this.hasThumbnail = false;
    }

    // a picked image, whose thumbnail URL ImageUrlListener stores in chatGroup.fileUri
    ImageMessagePoster(ImageUploadTask task, UploadTask.TaskSnapshot snapshot) {
        this.chatGroup = task.chatGroup;
        this.messageRef = task.messageRef;
        this.postKey = task.messageKey;
        this.snapshot = snapshot;
        this.hasThumbnail = true;
    }

    @Override
    public void onSuccess(Uri uri) {
        Map<String, Object> imageMap = PostUploadCallback.messageFields(chatGroup, postKey);
        imageMap.put("image_file", uri.toString());
        imageMap.put("filename", chatGroup.uploadFileName);
        // Size in KiB by integer division: 2,097,152 bytes gives 2048.
        imageMap.put("filesize", snapshot.getMetadata().getSizeBytes() / 1024);
        // When hasThumbnail is true and fileUri is set, the separate thumbnail is used. When
        // fileUri is still null, or the sticker constructor was used, the image URL doubles as the
        // thumbnail.
        imageMap.put("thumbnail", (hasThumbnail && chatGroup.fileUri != null) ? chatGroup.fileUri.toString() : uri.toString());
        // PostUploadCallback, labelled Image, runs only after the write succeeds.
        messageRef.document(postKey).set(imageMap)
                .addOnSuccessListener(new PostUploadCallback(chatGroup, messageRef, postKey, "Image"));
    }
}
