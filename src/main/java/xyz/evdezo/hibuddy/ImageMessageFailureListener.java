/*
 * Receives a failure of the image message write started by ImageUrlReadyHandler and takes no
 * action on it.
 */
package xyz.evdezo.hibuddy;

class ImageMessageFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    final ImageUrlReadyHandler urlHandler;

    ImageMessageFailureListener(ImageUrlReadyHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    @Override
    public void onFailure(Exception exception) {
    }
}
