package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import m6.g_2;

/**
 * Failures are ignored here; no message or view change follows.
 */
class ImageMessageFailureListener implements g_2 {
    final MessageListener listener;
    @Override
    public void onFailure(@NonNull Exception e) {

    }

    ImageMessageFailureListener(MessageListener listener) {
        this.listener = listener;
    }
}
