package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import m6.g_2;

/**
 * Thumbnail upload failures are ignored, and chat.tempUri then keeps its earlier value.
 */
class VideoThumbnailFailureListener implements g_2 {
    final SendVideoTask sendTask;
    @Override
    public void onFailure(@NonNull Exception e) {

    }

    VideoThumbnailFailureListener(SendVideoTask sendTask) {
        this.sendTask = sendTask;
    }
}
