package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.u_2;

import m6.h_2;
import m6.l_2;

/**
 * After the image upload succeeds, passes the Uri from imageRef.l() to ImageUrlListener, which
 * continues the post chain.
 */
class ImageUploadListener implements h_2<u_2.b_2> {
    final com.google.firebase.storage.h_2 imageRef;
    final ImageUploadRunnable parent;

    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {
        final l_2<Uri> downloadUri = imageRef.l();
        downloadUri.i(new ImageUrlListener(this));
    }

    ImageUploadListener(ImageUploadRunnable parent, com.google.firebase.storage.h_2 imageRef) {
        this.parent = parent;
        this.imageRef = imageRef;
    }
}
