/*
 * Writes the tick image's download URL into the image_tick_one field of the video message
 * document. The send task's collection and post key are reached through the listener chain.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class TickImageUrlListener implements OnSuccessListener<Uri> {
    final TickImageUploadListener listener;
    @Override
    public void onSuccess(Uri uri) {
        String numTick2 = uri.toString();

        if(numTick2 != null) {

            // The hops are TickImageUploadListener, MessageWriteSuccessListener,
            // VideoMessageUrlListener, VideoFileUploadListener, then its SendVideoTask.
            listener.listener.listener.fileListener.sendTask.collectionRef
                    .document(listener.listener.listener.fileListener.sendTask.postKey).update("image_tick_one", numTick2);
        }
    }

    TickImageUrlListener(TickImageUploadListener listener) {
        this.listener = listener;
    }
}
