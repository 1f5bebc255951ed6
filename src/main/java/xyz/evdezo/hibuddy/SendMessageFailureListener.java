/*
 * Receives a failed tick-image upload for a text message and drops the exception. The message
 * document, already saved, stays without an "image_tick_one" URL.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnFailureListener;

class SendMessageFailureListener implements OnFailureListener {
    final SendMessageSuccessListener listener;

    @Override
    public void onFailure(Exception e) {
    }

    SendMessageFailureListener(SendMessageSuccessListener sendMessageSuccessListener) {
        this.listener = sendMessageSuccessListener;
    }
}
