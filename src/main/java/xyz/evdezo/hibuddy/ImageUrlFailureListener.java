/*
 * Receives a failure of the message write in ImageUrlHandler and takes no action on it.
 */
package xyz.evdezo.hibuddy;

class ImageUrlFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    final ImageUrlHandler urlHandler;

    ImageUrlFailureListener(ImageUrlHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    @Override
    public void onFailure(Exception exception) {

    }
}
