package xyz.evdezo.hibuddy;

import android.view.View;

import com.google.firebase.storage.UploadTask;

class UploadProgressUpdateTask implements Runnable {
    final UploadTask.TaskSnapshot snapshot;
    final GroupVideoUploadProgressListener listener;
    @Override
    public void run() {
        // 512 of 2048 bytes gives 25.0, shown as "25%". A zero total makes 0/0 NaN, which the int
        // cast turns into 0.
        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
        // No view updates once the activity is finishing.
        if (!listener.videoTask.chatGroup.isFinishing()) {
            listener.videoTask.chatGroup.progressFileUpload.setProgress((int) progress);
            // also display the percentage as text
            listener.videoTask.chatGroup.txtUploadPerc.setVisibility(View.VISIBLE);
            listener.videoTask.chatGroup.txtUploadPerc.setText(
                    listener.videoTask.chatGroup.getResources().getString(R.string.uploading) + " " +
                            String.valueOf((int) progress) + "%"
            );
        }
    }

    UploadProgressUpdateTask(GroupVideoUploadProgressListener videoUploadProgressListener, UploadTask.TaskSnapshot taskSnapshot) {
        this.listener = videoUploadProgressListener;
        this.snapshot = taskSnapshot;
    }
}
