package xyz.evdezo.hibuddy;

import android.net.Uri;

import m6.h_2;

class TickUrlHandler implements h_2<Uri> {
    final TickUploadHandler handler;

    TickUrlHandler(TickUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Uri uri) {
        // Stored unchecked, even null; ImageUrlReadyHandler later writes it as "thumbnail".
        handler.task.chatting.tempUri = uri;
    }
}
