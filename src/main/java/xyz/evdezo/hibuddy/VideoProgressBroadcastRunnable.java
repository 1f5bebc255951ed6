package xyz.evdezo.hibuddy;

import android.content.Intent;

import com.google.firebase.storage.u_2;

class VideoProgressBroadcastRunnable implements Runnable {
    final private VideoProgressListener parent;
    final private u_2.b_2 progress;

    @Override
    public void run() {
        // Runs on every progress tick, keeping the buttons disabled throughout.
        parent.parent.owner.btnPost.setEnabled(false);
        parent.parent.owner.btnImage.setEnabled(false);
        parent.parent.owner.btnVideo.setEnabled(false);

        // Percentage of bytes transferred, sent as a local broadcast
        double progressPercent = 100.00 * progress.b() / progress.d();
        Intent intent = new Intent("vupload");
        intent.putExtra("progress", progressPercent);
        intent.putExtra("progressuri", parent.parent.thumbnailUri.toString());
        t0.a_2.b(parent.parent.owner).d(intent);
    }

    VideoProgressBroadcastRunnable(VideoProgressListener parent, u_2.b_2 progress) {
        this.parent = parent;
        this.progress = progress;
    }
}
