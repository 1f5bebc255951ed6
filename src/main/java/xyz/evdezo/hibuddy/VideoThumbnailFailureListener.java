/*
 * Failure handler for the video thumbnail upload. Its empty body leaves chat.tempUri as it was and
 * changes no UI.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class VideoThumbnailFailureListener implements OnFailureListener {
    final SendVideoTask sendTask;
    @Override
    public void onFailure(@NonNull Exception e) {

    }

    VideoThumbnailFailureListener(SendVideoTask sendTask) {
        this.sendTask = sendTask;
    }
}
