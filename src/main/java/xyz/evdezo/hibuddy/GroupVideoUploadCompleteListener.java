/*
 * Completion callback for a group video upload. HideUploadProgressTask receives this listener and
 * reaches chatGroup's views through videoTask.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

class GroupVideoUploadCompleteListener implements OnCompleteListener<UploadTask.TaskSnapshot> {
    /**
     * Supplies chatGroup, both for runOnUiThread and for the hiding task.
     */
    final VideoSendTask videoTask;
    @Override
    public void onComplete(Task<UploadTask.TaskSnapshot> task) {
        // Completion fires after success and after failure, so the progress views are hidden in
        // both cases.
        videoTask.chatGroup.runOnUiThread(new HideUploadProgressTask(this));
    }

    GroupVideoUploadCompleteListener(VideoSendTask videoSendTask) {
        this.videoTask = videoSendTask;
    }
}
