/*
 * On an upload failure, posts ShowErrorToastRunnable to the UI thread to show a toast and hide the
 * progress views.
 */
package xyz.evdezo.hibuddy;

class UploadErrorListener implements com.google.android.gms.tasks.OnFailureListener {
    final SendImageTask task;

    UploadErrorListener(SendImageTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Exception exception) {
        task.chatting.runOnUiThread(new ShowErrorToastRunnable(this));
    }
}
