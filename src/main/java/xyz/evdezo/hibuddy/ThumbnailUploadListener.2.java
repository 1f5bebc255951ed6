package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.u_2;

import m6.h_2;
import m6.l_2;

/**
 * Runs after the thumbnail upload succeeds and passes the Uri from thumbnailRef.l() to
 * ThumbnailUrlListener, which stores it on owner.
 */
class ThumbnailUploadListener implements h_2<u_2.b_2> {
    final com.google.firebase.storage.h_2 thumbnailRef;
    final VideoPostUploadRunnable parent;

    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {
        final l_2<Uri> downthumbUri = thumbnailRef.l();
        downthumbUri.i(new ThumbnailUrlListener(this));
    }

    ThumbnailUploadListener(VideoPostUploadRunnable parent, com.google.firebase.storage.h_2 thumbnailRef) {
        this.parent = parent;
        this.thumbnailRef = thumbnailRef;
    }
}
