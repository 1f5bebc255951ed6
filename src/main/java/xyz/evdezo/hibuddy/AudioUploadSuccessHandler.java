/*
 * Writes the audio message document once the upload's download URL is known, then chains to
 * EmojiSendSuccessListener after the write succeeds.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

class AudioUploadSuccessHandler implements OnSuccessListener<Uri> {
    final UploadTask.TaskSnapshot snapshot;
    final AudioUploadHandler handler;

    AudioUploadSuccessHandler(AudioUploadHandler handler, UploadTask.TaskSnapshot snapshot) {
        this.handler = handler;
        this.snapshot = snapshot;
    }

    /**
     * The size comes from the snapshot kept since the upload finished; integer division truncates,
     * so 5,000 bytes is stored as 4 and anything under 1,024 bytes as 0.
     */
    @Override
    public void onSuccess(Uri uri) {
        // size in KiB
        Long photo_size = snapshot.getMetadata().getSizeBytes() / 1024L;
        // When the URL is null nothing is written, so no message appears and no follow-up runs.
        if (uri != null) {
            Map messageMap = new HashMap();
            messageMap.put("image_file", "");
            messageMap.put("video_file", "");
            messageMap.put("audio_file", uri.toString());
            messageMap.put("other_file", "");
            messageMap.put("sentby", Chatting_buddy.currentUid);
            messageMap.put("sentat", Calendar.getInstance().getTimeInMillis());
            messageMap.put("postkey", handler.postKey);
            messageMap.put("message", "");
            messageMap.put("read", "no");
            messageMap.put("filename", handler.chatting.pendingName);
            messageMap.put("download", "no");
            messageMap.put("filesize", photo_size);
            messageMap.put("thumbnail", "");
            messageMap.put("originby", Chatting_buddy.currentUid);
            messageMap.put("esk", handler.chatting.wrappedKey);
            messageMap.put("crypted", handler.chatting.encrypted);
            messageMap.put("iv", handler.iv);
            messageMap.put("blobmsg", null);
            // set replaces any document at postKey; only audio_file carries the URL while the
            // other file slots stay empty strings, and crypted and iv come from the chat screen
            // and the upload handler.
            handler.chatRef.document(handler.postKey)
                    .set(messageMap)
                    .addOnSuccessListener(new EmojiSendSuccessListener(this));
        }
    }
}
