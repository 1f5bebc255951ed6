/*
 * Builds and saves the image message for the ImageUploadHandler path once the upload's download
 * URL arrives, then hands off to MessageSavedHandler or ImageUrlFailureListener. The URL is kept
 * in chatting.pendingUri, which MessageSavedHandler clears after the write succeeds.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

class ImageUrlHandler implements OnSuccessListener<Uri> {
    final UploadTask.TaskSnapshot snapshot;
    final ImageUploadHandler handler;

    ImageUrlHandler(ImageUploadHandler handler, UploadTask.TaskSnapshot snapshot) {
        this.handler = handler;
        this.snapshot = snapshot;
    }

    /**
     * The KiB size truncates, so 3,000 bytes is stored as 2.
     */
    @Override
    public void onSuccess(Uri uri) {
        // size in KiB
        Long photo_size = snapshot.getMetadata().getSizeBytes() / 1024L;
        // Stored on the shared chat screen, so the check and both URL fields below read it from
        // there.
        handler.chatting.pendingUri = uri;
        if (!(handler.chatting.pendingUri == null)) {
            Map messageMap = new HashMap();
            messageMap.put("image_file", handler.chatting.pendingUri.toString());
            messageMap.put("video_file", "");
            messageMap.put("other_file", "");
            messageMap.put("audio_file", "");
            messageMap.put("sentby", Chatting_buddy.currentUid);
            messageMap.put("sentat", Calendar.getInstance().getTimeInMillis());
            messageMap.put("postkey", handler.postKey);
            messageMap.put("message", "");
            messageMap.put("read", "no");
            messageMap.put("filename", handler.chatting.pendingName);
            messageMap.put("download", "no");
            messageMap.put("filesize", photo_size);
            // The thumbnail is the full image URL itself, and crypted is fixed to false with a
            // null iv, unlike ImageUrlReadyHandler, which takes both from the chat screen and
            // task.
            messageMap.put("thumbnail", handler.chatting.pendingUri.toString());
            messageMap.put("originby", Chatting_buddy.currentUid);
            messageMap.put("esk", handler.chatting.wrappedKey);
            messageMap.put("crypted", Boolean.FALSE);
            messageMap.put("iv", null);
            messageMap.put("blobmsg", null);
            handler.chatRef.document(handler.postKey)
                    .set(messageMap)
                    .addOnSuccessListener(new MessageSavedHandler(this))
                    .addOnFailureListener(new ImageUrlFailureListener(this));
        }
    }
}
