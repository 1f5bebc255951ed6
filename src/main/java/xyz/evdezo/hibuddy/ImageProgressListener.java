package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

class ImageProgressListener implements bc.d_2<u_2.b_2> {
    final ImageUploadRunnable parent;

    @Override
    public void onProgress(u_2.b_2 taskSnapshot) {
        // The runnable changes views, which Android allows only on the UI thread.
        parent.owner.runOnUiThread(new ImageProgressBroadcastRunnable(this, taskSnapshot));
    }

    ImageProgressListener(ImageUploadRunnable parent) {
        this.parent = parent;
    }
}
