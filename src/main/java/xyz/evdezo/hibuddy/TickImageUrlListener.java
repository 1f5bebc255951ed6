package xyz.evdezo.hibuddy;

import android.net.Uri;

import m6.h_2;

class TickImageUrlListener implements h_2<Uri> {
    final TickImageUploadListener listener;
    @Override
    public void onSuccess(Uri uri) {
        String numTick2 = uri.toString();

        if(numTick2 != null) {

            // Walks back through MessageWriteSuccessListener and VideoMessageUrlListener to the
            // send task, then stores the URI string as image_tick_one under its postKey.
            listener.listener.listener.fileListener.sendTask.collectionRef
                    .U(listener.listener.listener.fileListener.sendTask.postKey).z("image_tick_one", numTick2);
        }
    }

    TickImageUrlListener(TickImageUploadListener listener) {
        this.listener = listener;
    }
}
