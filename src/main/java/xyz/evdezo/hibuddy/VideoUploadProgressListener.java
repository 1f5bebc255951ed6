package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.storage.u_2;

import bc.d_2;

class VideoUploadProgressListener implements d_2<u_2.b_2> {
    final SendVideoTask sendTask;
    @Override
    public void onProgress(@NonNull u_2.b_2 snapshot) {
        // Each snapshot is handed to the UI thread, whichever thread delivers onProgress, because
        // the runnable updates views.
        sendTask.chat.runOnUiThread(new VideoProgressUpdateRunnable(this,snapshot));

    }

    VideoUploadProgressListener(SendVideoTask sendTask) {
        this.sendTask = sendTask;
    }
}
