/*
 * Turns an upload snapshot into a whole percentage and shows it on the chat screen;
 * UploadProgressListener posts one to the UI thread per progress event.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

import com.google.firebase.storage.UploadTask;

class ProgressUpdateRunnable implements Runnable {
    final UploadProgressListener listener;
    final UploadTask.TaskSnapshot snapshot;

    ProgressUpdateRunnable(UploadProgressListener listener, UploadTask.TaskSnapshot snapshot) {
        this.listener = listener;
        this.snapshot = snapshot;
    }

    @Override
    public void run() {
        // 512 of 2,048 gives 25.0; a zero getTotalByteCount() yields NaN or Infinity.
        double progressPercentage = (100.00 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
        int percentage;
        // The cast truncates, so 99.9 shows as 99, and NaN casts to 0.
        percentage = (int) progressPercentage;
        listener.task.chatting.uploadProgress.setProgress(percentage);
        // The bar is updated regardless, but the text is shown only while the activity is not
        // finishing.
        if (!listener.task.chatting.isFinishing()) {
            listener.task.chatting.uploadPercText.setVisibility(View.VISIBLE);
            listener.task.chatting.uploadPercText.setText(
                    listener.task.chatting.getResources().getString(
                            R.string.uploading)
                            + " " + String.valueOf(percentage) + "%");
        }
    }
}
