package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

class VideoProgressListener implements bc.d_2<u_2.b_2> {
    final VideoPostUploadRunnable parent;

    @Override
    public void onProgress(u_2.b_2 taskSnapshot) {
        // The runnable changes views, which Android allows only on the UI thread.
        parent.owner.runOnUiThread(new VideoProgressBroadcastRunnable(this, taskSnapshot));
    }

    VideoProgressListener(VideoPostUploadRunnable parent) {
        this.parent = parent;
    }
}
