/*
 * Last step of the emoji tick-image chain: stores the download URL in the "image_tick_one" field
 * of the message named by the upload handler's postKey. That handler is reached through the
 * listener fields. The adapter later passes this field to setStatusIcon.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class EmojiUrlSuccessListener implements OnSuccessListener<Uri> {
    final EmojiUploadSuccessListener uploadListener;

    @Override
    public void onSuccess(Uri uri) {
        String downloadUrl = uri.toString();
        if (downloadUrl != null) {
            AudioUploadHandler uploader = uploadListener.sendListener.handler.handler;
            uploader.chatRef.document(uploader.postKey).update("image_tick_one", downloadUrl);
        }
    }

    EmojiUrlSuccessListener(EmojiUploadSuccessListener emojiUploadSuccessListener) {
        this.uploadListener = emojiUploadSuccessListener;
    }
}
