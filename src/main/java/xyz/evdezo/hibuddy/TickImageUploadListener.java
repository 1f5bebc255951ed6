package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

import m6.h_2;

class TickImageUploadListener implements h_2<u_2.b_2> {
    final MessageWriteSuccessListener listener;
    final com.google.firebase.storage.h_2 tickRef;

    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {

        // Only after the upload succeeds is tickRef asked for its URI, which TickImageUrlListener
        // then stores.
        tickRef.l().i(new TickImageUrlListener(this));
    }

    TickImageUploadListener(MessageWriteSuccessListener listener, com.google.firebase.storage.h_2 tickRef) {
        this.listener = listener;
        this.tickRef = tickRef;
    }
}
