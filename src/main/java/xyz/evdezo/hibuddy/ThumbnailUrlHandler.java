package xyz.evdezo.hibuddy;

import android.net.Uri;

import m6.h_2;

class ThumbnailUrlHandler implements h_2<Uri> {
    final ThumbnailUploadHandler uploadHandler;

    ThumbnailUrlHandler(ThumbnailUploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    @Override
    public void onSuccess(Uri uri) {
        String dp_url = uri.toString();
        if (!(dp_url == null)) {
            // Targets the same chatRef.U(postKey) that ImageUrlHandler wrote, adding
            // image_tick_one to that message.
            uploadHandler.savedHandler.urlHandler.handler.chatRef.U(uploadHandler.savedHandler.urlHandler.handler.postKey)
                    .z("image_tick_one", dp_url);
        }
    }
}
