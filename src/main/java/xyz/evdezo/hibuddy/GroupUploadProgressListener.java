/*
 * Progress callback shared by group file and image uploads. It holds only the Chatting_group whose
 * bar and percent text it updates.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

/**
 * Shows a group file or image upload's progress in the screen's bar and percent text, on the UI
 * thread, as UploadProgressUpdateTask does for videos.
 */
class GroupUploadProgressListener implements OnProgressListener<UploadTask.TaskSnapshot> {
    final Chatting_group chatGroup;

    @Override
    public void onProgress(final UploadTask.TaskSnapshot taskSnapshot) {
        chatGroup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Percent of bytes sent. For example, 262,144 of 1,048,576 gives 25.0, shown as
                // 25%. With a total of zero the double division yields NaN, and the int cast turns
                // that into 0.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                // Nothing is drawn once the activity is finishing.
                if (!chatGroup.isFinishing()) {
                    chatGroup.progressFileUpload.setVisibility(View.VISIBLE);
                    chatGroup.progressFileUpload.setProgress((int) progress);
                    chatGroup.txtUploadPerc.setVisibility(View.VISIBLE);
                    chatGroup.txtUploadPerc.setText(chatGroup.getResources().getString(R.string.uploading) + " " + (int) progress + "%");
                }
            }
        });
    }

    GroupUploadProgressListener(Chatting_group chatGroup) {
        this.chatGroup = chatGroup;
    }
}
