/*
 * Runs when a voice-note upload finishes. It fetches the stored file's download URL, builds the
 * message fields with PostUploadCallback.messageFields, adds the audio fields and writes the
 * document. PostUploadCallback then handles the success of that write.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.Map;

/**
 * Success step of a voice-note upload: asks for the download URL and writes the audio message
 * under postKey, then runs the tick and unread step.
 */
class AudioUploadTask implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final Chatting_group outer;
    final StorageReference audioRef;
    final String postKey;
    final CollectionReference messageRef;

    AudioUploadTask(Chatting_group outer, StorageReference audioRef, String postKey, CollectionReference messageRef) {
        this.outer = outer;
        this.audioRef = audioRef;
        this.postKey = postKey;
        this.messageRef = messageRef;
    }

    @Override
    public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
        audioRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Map<String, Object> audioMap = PostUploadCallback.messageFields(outer, postKey);
                audioMap.put("audio_file", uri.toString());
                // outer.uploadFileName is read when the URL arrives, not when the upload started.
                audioMap.put("filename", outer.uploadFileName);
                // The size is in whole kilobytes by integer division, so 5000 bytes gives 4.
                audioMap.put("filesize", taskSnapshot.getMetadata().getSizeBytes() / 1024);
                // The document id is postKey, so writing again with the same key replaces the
                // message.
                messageRef.document(postKey).set(audioMap)
                        .addOnSuccessListener(new PostUploadCallback(outer, messageRef, postKey, "Audio"));
            }
        });
    }
}
