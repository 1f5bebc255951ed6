/*
 * Converts a video upload snapshot into a whole-number percentage and shows it on the chat
 * screen's progress bar and "uploading N%" label, making the label visible.
 * VideoUploadProgressListener posts one for each progress event to the UI thread.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

import com.google.firebase.storage.UploadTask;

class VideoProgressUpdateRunnable implements Runnable {
    final VideoUploadProgressListener listener;
    final UploadTask.TaskSnapshot progress;

    @Override
    public void run() {
        // For getBytesTransferred()=512 and getTotalByteCount()=2048 this gives 25.0, shown as 25%.
        // A zero getTotalByteCount() yields NaN or Infinity rather than throwing.
        double progressPerc = (100.0*progress.getBytesTransferred())/progress.getTotalByteCount();

        // Skipped once the activity is finishing, so late progress events leave the views of a
        // closing screen untouched.
        if(!listener.sendTask.chat.isFinishing()) {

            // The int cast truncates, so 49.8 shows as 49. NaN casts to 0.
            listener.sendTask.chat.uploadProgress.setProgress((int) progressPerc);
            listener.sendTask.chat.uploadPercText.setVisibility(View.VISIBLE);
            listener.sendTask.chat.uploadPercText.setText(listener.sendTask.chat.getResources()
                                    .getString(R.string.uploading)
                                    +" "+String.valueOf((int)progressPerc)+"%");
        }

    }

    VideoProgressUpdateRunnable(VideoUploadProgressListener listener, UploadTask.TaskSnapshot progress) {
        this.listener = listener;
        this.progress = progress;
    }
}
