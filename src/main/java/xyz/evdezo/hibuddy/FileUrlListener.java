/*
 * Second step of a group file send: with the stored file's download URL, it takes the base map
 * from PostUploadCallback.messageFields and adds the file fields before the write.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

import java.util.Map;

/**
 * Writes the file message (other_file, filename, filesize in KiB) under the upload's key once its
 * download URL is known, then runs the tick and unread step.
 */
class FileUrlListener implements OnSuccessListener<Uri> {
    final FileSendSuccessListener successListener;
    final UploadTask.TaskSnapshot snapshot;

    @Override
    public void onSuccess(Uri uri) {
        Chatting_group chatGroup = successListener.sendTask.chatGroup;
        Map<String, Object> fileMap = PostUploadCallback.messageFields(chatGroup, successListener.senderId);
        fileMap.put("other_file", uri.toString());
        fileMap.put("filename", successListener.fileName);
        // Integer division truncates, so a 5,000,000-byte file is stored as 4882.
        fileMap.put("filesize", snapshot.getMetadata().getSizeBytes() / 1024);
        // The document id is the same senderId passed to messageFields. PostUploadCallback,
        // labelled File, runs only after the write succeeds.
        successListener.messageRef.document(successListener.senderId).set(fileMap)
                .addOnSuccessListener(new PostUploadCallback(chatGroup, successListener.messageRef, successListener.senderId, "File"));
    }

    FileUrlListener(FileSendSuccessListener fileSendSuccessListener, UploadTask.TaskSnapshot taskSnapshot) {
        this.successListener = fileSendSuccessListener;
        this.snapshot = taskSnapshot;
    }
}
