/*
 * Receives a failed tick image upload from MessageSavedHandler and does nothing, so image_tick_one
 * stays unset.
 */
package xyz.evdezo.hibuddy;

class ThumbnailUploadFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    final MessageSavedHandler savedHandler;

    ThumbnailUploadFailureListener(MessageSavedHandler savedHandler) {
        this.savedHandler = savedHandler;
    }

    @Override
    public void onFailure(Exception exception) {

    }
}
