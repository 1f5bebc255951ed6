/*
 * Forwards each video upload progress snapshot to owner.runOnUiThread, wrapped in
 * VideoProgressBroadcastRunnable together with the upload runnable reached through parent.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

class VideoProgressListener implements com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot> {
    final VideoPostUploadRunnable parent;

    @Override
    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
        parent.owner.runOnUiThread(new VideoProgressBroadcastRunnable(this, taskSnapshot));
    }

    VideoProgressListener(VideoPostUploadRunnable parent) {
        this.parent = parent;
    }
}
