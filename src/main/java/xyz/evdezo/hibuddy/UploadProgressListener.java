package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

class UploadProgressListener implements bc.d_2<u_2.b_2> {
    final SendImageTask task;

    UploadProgressListener(SendImageTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(u_2.b_2 taskSnapshot) {
        // A new runnable per snapshot, posted to the UI thread where the views live.
        task.chatting.runOnUiThread(new ProgressUpdateRunnable(
                this, taskSnapshot
        ));
    }
}
