package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

import m6.h_2;

class ImageUploadSuccessListener implements h_2<u_2.b_2> {
    final MessageListener listener;
    final com.google.firebase.storage.h_2 imageRef;
    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {
        // Only after the upload succeeds is imageRef asked for its URI, which
        // ImageThumbnailUrlListener stores as image_tick_one.
        imageRef.l().i(new ImageThumbnailUrlListener(this));

    }

    ImageUploadSuccessListener(MessageListener listener, com.google.firebase.storage.h_2 imageRef) {
        this.listener = listener;
        this.imageRef = imageRef;
    }
}
