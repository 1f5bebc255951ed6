package xyz.evdezo.hibuddy;

import m6.g_2;

/**
 * Ignores failures: unlike the video path, there is no toast and no log entry.
 */
class NoOpFailureListener implements g_2 {
    final private ImageUploadRunnable parent;

    @Override
    public void onFailure(Exception e) {

    }

    NoOpFailureListener(ImageUploadRunnable parent) {
        this.parent = parent;
    }
}
