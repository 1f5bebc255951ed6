package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import m6.g_2;

/**
 * A failed tick upload is ignored, so the message gets no image_tick_one value.
 */
class TickImageFailureListener implements g_2 {
    final MessageWriteSuccessListener listener;

    @Override
    public void onFailure(@NonNull Exception e) {

    }

    TickImageFailureListener(MessageWriteSuccessListener listener) {
        this.listener = listener;
    }
}
