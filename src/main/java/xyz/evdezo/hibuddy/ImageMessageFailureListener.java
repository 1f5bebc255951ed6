package xyz.evdezo.hibuddy;

/**
 * Failure listener for the message write in ImageUrlReadyHandler.
 */
class ImageMessageFailureListener implements m6.g_2 {
    final ImageUrlReadyHandler urlHandler;

    ImageMessageFailureListener(ImageUrlReadyHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    @Override
    public void onFailure(Exception exception) {
    }
}
