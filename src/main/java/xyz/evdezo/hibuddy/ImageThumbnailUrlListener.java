/*
 * Receives an uploaded image's download URL and stores it as the image_tick_one field of the
 * message document.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class ImageThumbnailUrlListener implements OnSuccessListener<Uri> {
    final ImageUploadSuccessListener listener;
    @Override
    public void onSuccess(Uri uri) {
        String numTick2 = uri.toString();

        if(numTick2 != null) {

            // The collection and postKey come from the MessageListener at the end of this listener
            // chain, so the field lands on the message being sent.
            listener.listener.urlListener.uploadListener.msgRef
                    .document(listener.listener.urlListener.uploadListener.postKey).update("image_tick_one", numTick2);
        }
    }

    ImageThumbnailUrlListener(ImageUploadSuccessListener listener) {
        this.listener = listener;
    }
}
