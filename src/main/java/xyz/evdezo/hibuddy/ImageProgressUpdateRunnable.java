/*
 * Turns an image upload snapshot into a whole-number percentage and writes it to the chat screen's
 * progress bar and "uploading N%" label. ImageUploadProgressListener creates one for each progress
 * event and runs it on the UI thread.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

class ImageProgressUpdateRunnable implements Runnable {
    final ImageUploadProgressListener listener;
    final UploadTask.TaskSnapshot progress;
    @Override
    public void run() {
        // For getBytesTransferred()=512 and getTotalByteCount()=2048 this gives 25.0, shown as 25%.
        // A zero getTotalByteCount() gives NaN or Infinity rather than throwing.
        double progressPerc = (100.0*progress.getBytesTransferred())/progress.getTotalByteCount();

        // The int cast truncates, so 99.9 shows as 99. NaN casts to 0.
        listener.sender.chatBuddy.uploadProgress.setProgress((int)progressPerc);
        listener.sender.chatBuddy.uploadPercText.setText(listener.sender.chatBuddy.getResources()
                .getString(R.string.uploading)+" "+String.valueOf((int)progressPerc)+"%");

    }

    ImageProgressUpdateRunnable(ImageUploadProgressListener listener, UploadTask.TaskSnapshot progress) {
        this.listener = listener;
        this.progress = progress;
    }
}
