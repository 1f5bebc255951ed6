package xyz.evdezo.hibuddy;

/**
 * Failure listener for the message write started by ImageUrlHandler.
 */
class ImageUrlFailureListener implements m6.g_2 {
    final ImageUrlHandler urlHandler;

    ImageUrlFailureListener(ImageUrlHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    @Override
    public void onFailure(Exception exception) {

    }
}
