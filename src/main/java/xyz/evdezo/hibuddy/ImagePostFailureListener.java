/*
 * Failure callback that ImageUploadRunnable registers on its putFile task, passing itself as
 * parent.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Ignores failures: unlike the video path, there is no toast and no log entry.
 */
class ImagePostFailureListener implements OnFailureListener {
    final private ImageUploadRunnable parent;

    @Override
    public void onFailure(Exception e) {

    }

    ImagePostFailureListener(ImageUploadRunnable parent) {
        this.parent = parent;
    }
}
