/*
 * Last step of the text message's tick-image chain: writes the download URL into the saved
 * message's "image_tick_one" field. The document is found through refs[0] and messageKey, held by
 * the earlier listeners. The adapter passes this field to setStatusIcon when it binds the row.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class ThumbnailUrlSuccessListener implements OnSuccessListener<Uri> {
    final ThumbnailUploadSuccessListener uploadListener;

    @Override
    public void onSuccess(Uri uri) {
        String downloadUrl = uri.toString();
        if (downloadUrl != null) {
            SendMessageSuccessListener listener = uploadListener.listener;
            listener.task.refs[0].document(listener.messageKey).update("image_tick_one", downloadUrl);
        }
    }

    ThumbnailUrlSuccessListener(ThumbnailUploadSuccessListener thumbnailUploadSuccessListener) {
        this.uploadListener = thumbnailUploadSuccessListener;
    }
}
