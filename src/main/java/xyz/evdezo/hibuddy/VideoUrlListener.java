package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.u_2;

import m6.h_2;
import m6.l_2;

class VideoUrlListener implements h_2<Uri> {
    final VideoUploadListener parent;
    final u_2.b_2 snapshot;

    @Override
    public void onSuccess(final Uri downloadUri) {
        // The path is captured here and later written under storage_path_image as the post's path.
        final String storagePath = parent.videoRef.t().toString();
        l_2<com.google.firebase.storage.g_2> metadata = parent.videoRef.p();
        metadata.i(new VideoMetadataListener(this, downloadUri, storagePath));
    }

    VideoUrlListener(VideoUploadListener parent, u_2.b_2 snapshot) {
        this.parent = parent;
        this.snapshot = snapshot;
    }
}
