package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Upload failures are dropped with no user message or retry.
 */
class FileSendFailureIgnorer implements OnFailureListener {
    final FileSendTask sendTask;
    @Override
    public void onFailure(Exception e) {}

    FileSendFailureIgnorer(FileSendTask fileSendTask) {
        this.sendTask = fileSendTask;
    }
}
