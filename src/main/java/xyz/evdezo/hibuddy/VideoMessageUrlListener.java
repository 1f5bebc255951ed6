/*
 * Once the video's download URL is known, starts a background copy of the video and writes the
 * message document at the send task's post key. MessageWriteSuccessListener is chained for the
 * follow-up updates. The document carries the URL, sender, timestamp, pendingName as filename, the
 * size in KB and the thumbnail URL from chat.tempUri. The other content fields are empty, and
 * crypted is false.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

class VideoMessageUrlListener implements OnSuccessListener<Uri> {
    final VideoFileUploadListener fileListener;
    final UploadTask.TaskSnapshot snapshot;
    @Override
    public void onSuccess(Uri uri) {
        long fileSize = snapshot.getMetadata().getSizeBytes();
        // Integer division floors: 1,500,000 bytes gives 1464 KB, and anything under 1024 bytes
        // gives 0.
        long fSizeKB = fileSize/1024;
        if(uri != null) {


            // The copy runs on its own thread and proceeds alongside the document write below.
            new Thread(new SaveVideoFileRunnable(this)).start();

            Map<String, Object> messageData = new HashMap<>();

            messageData.put("video_file", uri.toString());
            messageData.put("read", "no");
            messageData.put("sentat", Calendar.getInstance().getTimeInMillis());
            messageData.put("sentby", Chatting_buddy.currentUid);
            messageData.put("postkey", fileListener.sendTask.postKey);
            messageData.put("filename",fileListener.sendTask.chat.pendingName);
            messageData.put("download","no");
            messageData.put("filesize",fSizeKB);
            // tempUri is filled by VideoThumbnailUrlListener when the thumbnail's URL arrives from
            // the parallel thumbnail upload.
            messageData.put("thumbnail",fileListener.sendTask.chat.tempUri.toString());
            messageData.put("image_file","");
            messageData.put("other_file","");
            messageData.put("audio_file","");
            messageData.put("message","");
            messageData.put("originby", Chatting_buddy.currentUid);
            messageData.put("esk",fileListener.sendTask.chat.wrappedKey);
            messageData.put("crypted",false);
            messageData.put("iv",null);
            messageData.put("blobmsg",null);

            // set replaces the whole document at postKey, and only success gets a listener.
            fileListener.sendTask.collectionRef.document(fileListener.sendTask.postKey)
                    .set(messageData)
                    .addOnSuccessListener(new MessageWriteSuccessListener(this));

        }
    }

    VideoMessageUrlListener(VideoFileUploadListener fileListener, UploadTask.TaskSnapshot snapshot) {
        this.fileListener = fileListener;
        this.snapshot = snapshot;
    }
}
