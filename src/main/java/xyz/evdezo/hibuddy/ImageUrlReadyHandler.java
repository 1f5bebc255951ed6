/*
 * Handles the download URL for images sent through SendImageTask: saves a local JPEG copy, then
 * writes the message document and chains to ImageMessageSavedHandler. The thumbnail field reads
 * chatting.tempUri, which TickUrlHandler sets, so that URL must already have arrived or toString
 * throws. Every write is keyed by task.postKey.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

class ImageUrlReadyHandler implements OnSuccessListener<Uri> {
    final UploadTask.TaskSnapshot snapshot;
    final SentImageUploadHandler handler;

    ImageUrlReadyHandler(SentImageUploadHandler handler, UploadTask.TaskSnapshot snapshot) {
        this.handler = handler;
        this.snapshot = snapshot;
    }

    @Override
    public void onSuccess(Uri uri) {
        // size in KiB
        Long photo_size = snapshot.getMetadata().getSizeBytes() / 1024L;
        // Kept on the chat screen; ImageMessageSavedHandler sets it back to null after the save.
        handler.task.chatting.pendingUri = uri;
        try {
            // When a preview exists, the local copy comes from previewSourceUri, otherwise from
            // the picked imageUri; either way the file is named from pendingName.
            if (!(handler.task.previewUri == null)) {
                handler.saveSentImage(handler.task.chatting.pendingName, handler.task.previewSourceUri);
            } else {
                handler.saveSentImage(handler.task.chatting.pendingName, handler.task.imageUri);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!(handler.task.chatting.pendingUri == null)) {
            Map messageMap = new HashMap();
            messageMap.put("image_file", handler.task.chatting.pendingUri.toString());
            messageMap.put("video_file", "");
            messageMap.put("other_file", "");
            messageMap.put("audio_file", "");
            messageMap.put("sentby", Chatting_buddy.currentUid);
            messageMap.put("sentat", Calendar.getInstance().getTimeInMillis());
            messageMap.put("postkey", handler.task.postKey);
            messageMap.put("message", "");
            messageMap.put("read", "no");
            messageMap.put("filename", handler.task.chatting.pendingName);
            messageMap.put("download", "no");
            messageMap.put("filesize", photo_size);
            messageMap.put("thumbnail", handler.task.chatting.tempUri.toString());
            messageMap.put("originby", Chatting_buddy.currentUid);
            messageMap.put("esk", handler.task.chatting.wrappedKey);
            // crypted and iv are copied from the chat screen's encrypted flag and the task, not
            // fixed as in ImageUrlHandler.
            messageMap.put("crypted", handler.task.chatting.encrypted);
            messageMap.put("iv", handler.task.iv);
            messageMap.put("blobmsg", null);
            handler.task.chatRef.document(handler.task.postKey)
                    .set(messageMap)
                    .addOnSuccessListener(new ImageMessageSavedHandler(this))
                    .addOnFailureListener(new ImageMessageFailureListener(this));
        }
    }
}
