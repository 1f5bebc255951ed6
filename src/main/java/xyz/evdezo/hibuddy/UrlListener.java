/*
 * Builds and writes the chat message document once the uploaded file's download URL is known. The
 * map holds the URL, the sender uid, the key and file name carried from UploadListener, and the
 * size in KB from the upload snapshot. The other media fields are left blank. It is set under the
 * reserved key, and MessageListener takes over after that write.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

class UrlListener
        implements OnSuccessListener<Uri> {
    final UploadListener uploadListener;
    final UploadTask.TaskSnapshot snapshot;

    @Override
    public void onSuccess(Uri uri) {

        // File size in KB
        Long fileSiz = snapshot.getMetadata().getSizeBytes() / 1024L;


        // With a null URL nothing is written and the chain ends here.
        if (uri != null) {
            Map<String, Object> timeUp1 = new HashMap<>();
            timeUp1.put("other_file", uri.toString());
            timeUp1.put("read", "no");
            timeUp1.put("sentat", Calendar.getInstance().getTimeInMillis());
            timeUp1.put("sentby", Chatting_buddy.currentUid);
            timeUp1.put("postkey", uploadListener.postKey);
            timeUp1.put("filename", uploadListener.fileName);
            timeUp1.put("download", "no");
            // Integer division truncates: a 2,500,000-byte file gives 2441, and any file under
            // 1024 bytes records 0.
            timeUp1.put("filesize", fileSiz);
            timeUp1.put("video_file", "");
            timeUp1.put("thumbnail", "");
            timeUp1.put("image_file", "");
            timeUp1.put("audio_file", "");
            timeUp1.put("message", "");
            timeUp1.put("originby", Chatting_buddy.currentUid);
            timeUp1.put("esk", uploadListener.sender.chatBuddy.wrappedKey );
            // The message is marked as not encrypted, and iv and blobmsg are left null.
            timeUp1.put("crypted", false);
            timeUp1.put("iv", null);
            timeUp1.put("blobmsg", null);
            // set writes the whole document at the reserved id; MessageListener runs only if this
            // write succeeds.
            uploadListener.msgRef.document(uploadListener.postKey).set(timeUp1).addOnSuccessListener(new MessageListener(this));
        }
    }

    UrlListener(UploadListener uploadListener, UploadTask.TaskSnapshot snapshot) {
        this.uploadListener = uploadListener;
        this.snapshot = snapshot;
    }
}
