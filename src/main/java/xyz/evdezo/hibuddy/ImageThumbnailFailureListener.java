/*
 * Receives a failed tick image upload from ImageMessageSavedHandler and does nothing, so
 * image_tick_one is not set.
 */
package xyz.evdezo.hibuddy;

class ImageThumbnailFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    final ImageMessageSavedHandler savedHandler;

    ImageThumbnailFailureListener(ImageMessageSavedHandler savedHandler) {
        this.savedHandler = savedHandler;
    }

    @Override
    public void onFailure(Exception exception) {
    }
}
