/*
 * Receives a failed tick upload for SendImageTask and does nothing, so this chain never sets
 * tempUri.
 */
package xyz.evdezo.hibuddy;

class TickUploadFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    final SendImageTask task;

    TickUploadFailureListener(SendImageTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Exception exception) {
    }
}
