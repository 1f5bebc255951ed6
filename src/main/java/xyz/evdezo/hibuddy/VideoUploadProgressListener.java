/*
 * Forwards each video upload progress snapshot to the UI thread as a VideoProgressUpdateRunnable,
 * because Android views may only be updated from that thread.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.storage.UploadTask;

import com.google.firebase.storage.OnProgressListener;

class VideoUploadProgressListener implements OnProgressListener<UploadTask.TaskSnapshot> {
    final SendVideoTask sendTask;
    @Override
    public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
        sendTask.chat.runOnUiThread(new VideoProgressUpdateRunnable(this,snapshot));

    }

    VideoUploadProgressListener(SendVideoTask sendTask) {
        this.sendTask = sendTask;
    }
}
