package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

import m6.h_2;

class ImageThumbnailUploadHandler implements h_2<u_2.b_2> {

    final ImageMessageSavedHandler savedHandler;
    final com.google.firebase.storage.h_2 thumbRef;

    ImageThumbnailUploadHandler(ImageMessageSavedHandler savedHandler, com.google.firebase.storage.h_2 thumbRef) {
        this.savedHandler = savedHandler;
        this.thumbRef = thumbRef;
    }

    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {
        // Uses the same thumbRef; ImageThumbnailUrlHandler writes the result to image_tick_one.
        thumbRef.l()
                .i(new ImageThumbnailUrlHandler(this));
    }
}
