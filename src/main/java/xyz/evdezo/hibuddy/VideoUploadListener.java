package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.u_2;

import m6.h_2;
import m6.l_2;

/**
 * After the video upload succeeds, passes this snapshot on so VideoMetadataListener can size-check
 * it later.
 */
class VideoUploadListener implements h_2<u_2.b_2> {
    final com.google.firebase.storage.h_2 videoRef;
    final VideoPostUploadRunnable parent;

    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {
        final l_2<Uri> downloadUri = videoRef.l();
        downloadUri.i(new VideoUrlListener(this, taskSnapshot));
    }

    VideoUploadListener(VideoPostUploadRunnable parent, com.google.firebase.storage.h_2 videoRef) {
        this.parent = parent;
        this.videoRef = videoRef;
    }
}
