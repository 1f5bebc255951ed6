/*
 * Stores the tick image download URL as image_tick_one on the message document, reaching chatRef
 * and postKey through the chain of handlers back to SendImageTask.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class ImageThumbnailUrlHandler implements OnSuccessListener<Uri> {
    final ImageThumbnailUploadHandler uploadHandler;

    ImageThumbnailUrlHandler(ImageThumbnailUploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    @Override
    public void onSuccess(Uri uri) {
        String dp_url = uri.toString();
        // The update inside leaves the rest of the message unchanged and fails if the document
        // does not exist.
        if (!(dp_url == null)) {
            // Same chatRef.document(postKey) target as ImageUrlReadyHandler's write, so image_tick_one
            // lands on that message.
            uploadHandler.savedHandler.urlHandler.handler.task.chatRef
                    .document(uploadHandler.savedHandler.urlHandler.handler.task.postKey)
                    .update("image_tick_one", dp_url);
        }
    }
}
