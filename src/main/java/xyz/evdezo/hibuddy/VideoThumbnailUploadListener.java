package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

import m6.h_2;

class VideoThumbnailUploadListener implements h_2<u_2.b_2> {
    final SendVideoTask sendTask;
    final com.google.firebase.storage.h_2 tR;
    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {

        // The upload success is not stored itself; the URI from tR.l() reaches chat.tempUri
        // through VideoThumbnailUrlListener.
        tR.l().i(new VideoThumbnailUrlListener(this));

    }

    VideoThumbnailUploadListener(SendVideoTask sendTask, com.google.firebase.storage.h_2 tR) {
        this.sendTask = sendTask;
        this.tR = tR;
    }
}
