/*
 * On the UI thread, shows a short toast from the add_gp2 string and hides the upload text and
 * progress bar; UploadErrorListener posts it when an upload fails.
 */
package xyz.evdezo.hibuddy;

import android.view.View;
import android.widget.Toast;

class ShowErrorToastRunnable implements Runnable {
    final UploadErrorListener listener;

    ShowErrorToastRunnable(UploadErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.task.chatting, listener.task.chatting.getResources()
                        .getString(R.string.add_gp2),
                Toast.LENGTH_SHORT).show();
        listener.task.chatting.uploadPercText.setVisibility(View.GONE);
        listener.task.chatting.uploadProgress.setVisibility(View.GONE);
    }
}
