/*
 * Forwards each image upload progress snapshot to owner.runOnUiThread, wrapped in
 * ImageProgressBroadcastRunnable, so button changes and the broadcast happen on the UI thread.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

class ImageProgressListener implements com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot> {
    final ImageUploadRunnable parent;

    @Override
    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
        parent.owner.runOnUiThread(new ImageProgressBroadcastRunnable(this, taskSnapshot));
    }

    ImageProgressListener(ImageUploadRunnable parent) {
        this.parent = parent;
    }
}
