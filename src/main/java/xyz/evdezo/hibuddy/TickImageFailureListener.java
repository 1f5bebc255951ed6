/*
 * Failure handler for the tick image upload started by MessageWriteSuccessListener. Its body is
 * empty, so the message is left without an image_tick_one value.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class TickImageFailureListener implements OnFailureListener {
    final MessageWriteSuccessListener listener;

    @Override
    public void onFailure(@NonNull Exception e) {

    }

    TickImageFailureListener(MessageWriteSuccessListener listener) {
        this.listener = listener;
    }
}
