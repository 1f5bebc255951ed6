/*
 * Completion callback for a group file upload; it reaches the group chat screen through the
 * FileSendTask it is built with.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

/**
 * Hides both progress views on the UI thread once the file upload ends, after success or failure.
 */
class FileUploadCompleteListener implements OnCompleteListener<UploadTask.TaskSnapshot> {
    final FileSendTask sendTask;

    @Override
    public void onComplete(Task<UploadTask.TaskSnapshot> task) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the two views are only changed from that thread.
        sendTask.chatGroup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendTask.chatGroup.progressFileUpload.setVisibility(View.GONE);
                sendTask.chatGroup.txtUploadPerc.setVisibility(View.GONE);
            }
        });
    }

    FileUploadCompleteListener(FileSendTask fileSendTask) {
        this.sendTask = fileSendTask;
    }
}
