package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

import m6.l_2;

class UploadCompleteListener implements m6.f_2<u_2.b_2> {
    final SendImageTask task;

    UploadCompleteListener(SendImageTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(l_2<u_2.b_2> completedTask) {
        // Hides the progress views on the UI thread; the task's outcome isn't inspected.
        task.chatting.runOnUiThread
                (new HideProgressRunnable(this));
    }
}
