package xyz.evdezo.hibuddy;

import android.net.Uri;

import m6.h_2;

class ImageThumbnailUrlListener implements h_2<Uri> {
    final ImageUploadSuccessListener listener;
    @Override
    public void onSuccess(Uri uri) {
        String numTick2 = uri.toString();

        if(numTick2 != null) {

            // Stores the URI string as image_tick_one under the send's postKey, reached back
            // through the listener chain.
            listener.listener.uploadHandler.upload.collectionRef
                    .U(listener.listener.uploadHandler.upload.postKey).z("image_tick_one", numTick2);
        }
    }

    ImageThumbnailUrlListener(ImageUploadSuccessListener listener) {
        this.listener = listener;
    }
}
