package xyz.evdezo.hibuddy;

import java.io.File;

import m6.h_2;

class AudioDownloadSuccessListener implements h_2<com.google.firebase.storage.b_2.a_2> {
    final AudioDownloadTask task;
    final File file;

    AudioDownloadSuccessListener(AudioDownloadTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void onSuccess(com.google.firebase.storage.b_2.a_2 taskSnapshot) {
        // Only posts playback; unlike images, the audio file is never copied to shared storage or
        // scanned.
        task.parent.adapter.activity.runOnUiThread(new ShowAudioRunnable(this));
    }
}
