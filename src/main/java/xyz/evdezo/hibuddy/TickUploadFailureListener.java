package xyz.evdezo.hibuddy;

/**
 * Failure listener that keeps a reference to its SendImageTask.
 */
class TickUploadFailureListener implements m6.g_2 {
    final SendImageTask task;

    TickUploadFailureListener(SendImageTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Exception exception) {
    }
}
