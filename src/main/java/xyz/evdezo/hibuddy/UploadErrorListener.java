package xyz.evdezo.hibuddy;

class UploadErrorListener implements m6.g_2 {
    final SendImageTask task;

    UploadErrorListener(SendImageTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Exception exception) {
        // The toast and view changes are posted to the UI thread.
        task.chatting.runOnUiThread(new ShowErrorToastRunnable(this));
    }
}
