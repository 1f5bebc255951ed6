/*
 * Shows a short "done" toast on the chat screen when the video upload succeeds. It is a second
 * success listener beside VideoFileUploadListener and doesn't wait for the message write.
 */
package xyz.evdezo.hibuddy;

import android.widget.Toast;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;

class VideoUploadDoneListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final SendVideoTask sendTask;
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        Toast.makeText(sendTask.chat, sendTask.chat.getResources()
                .getString(R.string.done), Toast.LENGTH_SHORT).show();
    }

    VideoUploadDoneListener(SendVideoTask sendTask) {
        this.sendTask = sendTask;
    }
}
