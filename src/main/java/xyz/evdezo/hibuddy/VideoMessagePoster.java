package xyz.evdezo.hibuddy;

import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the video message once the video's download URL is known.
 */
class VideoMessagePoster implements OnSuccessListener<Uri> {
    final UploadTask.TaskSnapshot  snapshot;
    final GroupVideoFileUploadListener fileListener;

    @Override
    public void onSuccess(Uri uri) {
        // Whole KiB, truncated: 1,500,000 bytes gives 1464.
        Long filesize = snapshot.getMetadata().getSizeBytes()/1024;
        if (uri != null) {
            // keep the file in app folder
            Thread mThread = new Thread(new SaveVideoTask(this));
            mThread.start();

            // save video url to the database
            Map<String, Object> imageMap = new HashMap<>();

            // save the paths
            imageMap.put("video_file", uri.toString());

            // and empty paths
            imageMap.put("audio_file", "");
            imageMap.put("starter_name", fileListener.videoTask.chatGroup.senderName);
            imageMap.put("sentat", Calendar.getInstance().getTimeInMillis());
            imageMap.put("sentby", Chatting_group.uid);
            imageMap.put("postkey", fileListener.videoTask.messageKey);
            imageMap.put("filename", fileListener.videoTask.chatGroup.uploadFileName);
            imageMap.put("download", "no");
            imageMap.put("filesize", filesize);
            // Reads the thumbnail URL stored by ThumbnailUrlListener; the thumbnail and video
            // uploads run independently of each other.
            imageMap.put("thumbnail", fileListener.videoTask.chatGroup.fileUri.toString());
            imageMap.put("image_file", "");
            imageMap.put("other_file", "");
            imageMap.put("message", "");
            imageMap.put("originby", Chatting_group.uid);
            // set() replaces the whole document at messageKey; the tick and unread steps run only
            // after it succeeds.
            fileListener.videoTask.messageRef
                    .document(fileListener.videoTask.messageKey)
                    .set(imageMap)
                    .addOnSuccessListener(new VideoTickUploadListener(this));
            // No toast once the activity is finishing.
            if (!fileListener.videoTask.chatGroup.isFinishing()) {
                Toast.makeText(fileListener.videoTask.chatGroup, fileListener.videoTask.chatGroup.getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
            }
        }
    }

    VideoMessagePoster(GroupVideoFileUploadListener videoFileUploadListener, UploadTask.TaskSnapshot taskSnapshot) {
        this.fileListener = videoFileUploadListener;
        this.snapshot = taskSnapshot;
    }
}
