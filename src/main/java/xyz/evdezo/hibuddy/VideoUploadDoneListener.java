package xyz.evdezo.hibuddy;

import android.widget.Toast;

import com.google.firebase.storage.u_2;

import m6.h_2;

class VideoUploadDoneListener implements h_2<u_2.b_2> {
    final SendVideoTask sendTask;
    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {
        // Fires only for a successful video upload, alongside VideoFileUploadListener, and does
        // not wait for the message write.
        Toast.makeText(sendTask.chat, sendTask.chat.getResources()
                .getString(R.string.done), Toast.LENGTH_SHORT).show();
    }

    VideoUploadDoneListener(SendVideoTask sendTask) {
        this.sendTask = sendTask;
    }
}
