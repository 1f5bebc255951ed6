package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class TickUrlSaveListener implements OnSuccessListener<Uri> {
    final TickUploadSuccessListener successListener;
    @Override
    public void onSuccess(Uri uri) {
        String thumbUrl = uri.toString();

        if (thumbUrl != null) {
            // Writes the tick image URL onto the message document already posted under the same
            // messageKey as the video.
            successListener.tickListener.poster.fileListener.videoTask.messageRef
                    .document(successListener.tickListener.poster.fileListener.videoTask.messageKey)
                    .update("image_tick_one", thumbUrl);
        }
    }

    TickUrlSaveListener(TickUploadSuccessListener tickUploadSuccessListener) {
        this.successListener = tickUploadSuccessListener;
    }
}
