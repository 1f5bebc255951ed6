/*
 * Failure callback that keeps the MessageListener it was created with; the constructor only stores
 * that reference.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failures are ignored here; no message or view change follows.
 */
class FileMessageFailureListener implements OnFailureListener {
    final MessageListener listener;
    @Override
    public void onFailure(@NonNull Exception e) {

    }

    FileMessageFailureListener(MessageListener listener) {
        this.listener = listener;
    }
}
