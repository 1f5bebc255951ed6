package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

import m6.h_2;

class ThumbnailUploadHandler implements h_2<u_2.b_2> {

    final MessageSavedHandler savedHandler;
    final com.google.firebase.storage.h_2 thumbRef;

    ThumbnailUploadHandler(MessageSavedHandler savedHandler, com.google.firebase.storage.h_2 thumbRef) {
        this.savedHandler = savedHandler;
        this.thumbRef = thumbRef;
    }

    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {
        // Uses the same thumbRef; the result goes to ThumbnailUrlHandler, which sets
        // image_tick_one.
        thumbRef.l()
                .i(new ThumbnailUrlHandler(this));
    }
}
