/*
 * Runs on the UI thread for each image upload progress snapshot. It disables the post and pick
 * buttons and broadcasts the transferred percentage locally, with the image Uri attached.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;

import com.google.firebase.storage.UploadTask;

class ImageProgressBroadcastRunnable implements Runnable {
    final private ImageProgressListener parent;
    final private UploadTask.TaskSnapshot progress;

    @Override
    public void run() {
        parent.parent.owner.btnPost.setEnabled(false);
        parent.parent.owner.btnImagePick.setEnabled(false);
        parent.parent.owner.btnVideoPick.setEnabled(false);

        // Percentage of bytes transferred, sent as a local broadcast
        double progressPercent = 100.00 * progress.getBytesTransferred() / progress.getTotalByteCount();
        // The percentage above uses double arithmetic: 2,500,000 of 10,000,000 bytes gives 25.0,
        // and a total of 0 gives NaN or Infinity rather than an exception.
        Intent intent = new Intent("vupload");
        intent.putExtra("progress", progressPercent);
        intent.putExtra("progressuri", parent.parent.owner.imageUri.toString());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(parent.parent.owner).sendBroadcast(intent);
    }

    ImageProgressBroadcastRunnable(ImageProgressListener parent, UploadTask.TaskSnapshot progress) {
        this.parent = parent;
        this.progress = progress;
    }
}
