/*
 * Stores the tick download URL on the chat screen as tempUri, the value ImageUrlReadyHandler
 * writes into the thumbnail field.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class TickUrlHandler implements OnSuccessListener<Uri> {
    final TickUploadHandler handler;

    TickUrlHandler(TickUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Uri uri) {
        handler.task.chatting.tempUri = uri;
    }
}
