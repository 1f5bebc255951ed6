/*
 * Failure callback for a group video upload. The VideoSendTask it is given supplies chatGroup for
 * the toast text and for running HideProgressAfterFailureTask.
 */
package xyz.evdezo.hibuddy;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Shows the add_gp2 message and hides the progress views; the complete listener also sets them
 * GONE, which has no further effect.
 */
class GroupVideoUploadFailureListener implements OnFailureListener {
    final VideoSendTask videoTask;
    @Override
    public void onFailure(Exception e) {
        // The toast is made directly in the callback, before the hiding is handed to
        // runOnUiThread.
        Toast.makeText(videoTask.chatGroup,
                videoTask.chatGroup.getResources().getString(R.string.add_gp2),
                Toast.LENGTH_SHORT).show();

        // hide progress bar
        videoTask.chatGroup.runOnUiThread(new HideProgressAfterFailureTask(this));
    }

    GroupVideoUploadFailureListener(VideoSendTask videoSendTask) {
        this.videoTask = videoSendTask;
    }
}
