/*
 * On a failed video upload, shows a short toast with the add_gp2 string and posts
 * HideUploadProgressAfterFailureRunnable to hide the progress views. VideoUploadCompleteListener
 * also fires on failure and hides the same views.
 */
package xyz.evdezo.hibuddy;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class VideoUploadFailureListener implements OnFailureListener {
    final SendVideoTask sendTask;
    @Override
    public void onFailure(@NonNull Exception e) {
        Toast.makeText(sendTask.chat, sendTask.chat.getResources()
                .getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
        sendTask.chat.runOnUiThread(new HideUploadProgressAfterFailureRunnable(this));

    }

    VideoUploadFailureListener(SendVideoTask sendTask) {
        this.sendTask = sendTask;
    }
}
