package xyz.evdezo.hibuddy;

import android.view.View;

import com.google.firebase.storage.UploadTask;

class UploadProgressUpdateTask implements Runnable {
    final UploadTask.TaskSnapshot snapshot;
    final VideoUploadProgressListener listener;
    @Override
    public void run() {
        // 512 of 2048 bytes gives 25.0, shown as "25%". A zero total makes 0/0 NaN, which the int
        // cast turns into 0.
        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
        // No view updates once the activity is finishing.
        if (!listener.videoTask.chatGroup.isFinishing()) {
            listener.videoTask.chatGroup.uploadProgressBar.setProgress((int) progress);
            // also display the percentage as text
            listener.videoTask.chatGroup.uploadPercentText.setVisibility(View.VISIBLE);
            listener.videoTask.chatGroup.uploadPercentText.setText(
                    listener.videoTask.chatGroup.getResources().getString(R.string.uploading) + " " +
                            String.valueOf((int) progress) + "%"
            );
        }
    }

    UploadProgressUpdateTask(VideoUploadProgressListener videoUploadProgressListener, UploadTask.TaskSnapshot taskSnapshot) {
        this.listener = videoUploadProgressListener;
        this.snapshot = taskSnapshot;
    }
}
