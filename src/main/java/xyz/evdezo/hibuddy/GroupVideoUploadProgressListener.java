/*
 * Progress callback for a group video upload. Every snapshot is forwarded, with this listener, to
 * an UploadProgressUpdateTask run through chatGroup's runOnUiThread.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

class GroupVideoUploadProgressListener implements OnProgressListener<UploadTask.TaskSnapshot> {
    final VideoSendTask videoTask;
    @Override
    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
        // Each snapshot goes into its own task, so every posted update shows the progress at that
        // callback.
        videoTask.chatGroup.runOnUiThread(new UploadProgressUpdateTask(this, taskSnapshot));
    }

    GroupVideoUploadProgressListener(VideoSendTask videoSendTask) {
        this.videoTask =videoSendTask;
    }
}
