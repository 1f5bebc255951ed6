/*
 * Adds the tick image URL as image_tick_one to the message written in the ImageUploadHandler flow,
 * reaching chatRef and postKey back through the handler chain.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class ThumbnailUrlHandler implements OnSuccessListener<Uri> {
    final ThumbnailUploadHandler uploadHandler;

    ThumbnailUrlHandler(ThumbnailUploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    @Override
    public void onSuccess(Uri uri) {
        String dp_url = uri.toString();
        // The update changes only that field and fails if the message document is missing.
        if (!(dp_url == null)) {
            // Targets the same chatRef.document(postKey) that ImageUrlHandler wrote, adding
            // image_tick_one to that message.
            uploadHandler.savedHandler.urlHandler.handler.chatRef.document(uploadHandler.savedHandler.urlHandler.handler.postKey)
                    .update("image_tick_one", dp_url);
        }
    }
}
