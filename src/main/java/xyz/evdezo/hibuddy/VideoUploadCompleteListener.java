package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.storage.u_2;

import m6.f_2;
import m6.l_2;

class VideoUploadCompleteListener implements f_2<u_2.b_2> {
    final SendVideoTask sendTask;
    @Override
    public void onComplete(@NonNull l_2<u_2.b_2> task) {
        // Posted through runOnUiThread so the views change on the UI thread, whichever thread
        // delivers onComplete.
        sendTask.chat.runOnUiThread(new HideUploadProgressRunnable(this));

    }

    VideoUploadCompleteListener(SendVideoTask sendTask) {
        this.sendTask = sendTask;
    }
}
