package xyz.evdezo.hibuddy;

import android.view.View;

/**
 * Hides both progress views for an image upload; must run on the UI thread.
 */
class HideProgressTask implements Runnable {
    final GroupImageUploadCompleteListener listener;
    @Override
    public void run() {
        listener.imageTask.chatGroup.txtUploadPerc.setVisibility(View.GONE);
        listener.imageTask.chatGroup.progressFileUpload.setVisibility(View.GONE);
    }

    HideProgressTask(GroupImageUploadCompleteListener uploadCompleteListener) {
        this.listener = uploadCompleteListener;
    }
}
