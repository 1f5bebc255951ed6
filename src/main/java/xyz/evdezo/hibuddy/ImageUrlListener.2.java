package xyz.evdezo.hibuddy;

import android.net.Uri;

import m6.h_2;
import m6.l_2;

class ImageUrlListener implements h_2<Uri> {
    final ImageUploadListener parent;

    ImageUrlListener(ImageUploadListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(final Uri downloadUri) {
        // The path is captured before the metadata fetch and written later under
        // storage_path_image as path.
        final String storagePath = parent.imageRef.t().toString();
        l_2<com.google.firebase.storage.g_2> metadata = parent.imageRef.p();
        metadata.i(new ImageMetadataListener(this, downloadUri, storagePath));
    }
}
