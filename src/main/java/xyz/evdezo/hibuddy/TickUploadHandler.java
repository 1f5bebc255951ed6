package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

import m6.h_2;

class TickUploadHandler implements h_2<u_2.b_2> {
    final SendImageTask task;
    final com.google.firebase.storage.h_2 ref;

    TickUploadHandler(SendImageTask task, com.google.firebase.storage.h_2 ref) {
        this.task = task;
        this.ref = ref;
    }

    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {
        // The result of ref.l() goes to TickUrlHandler, which stores it in tempUri.
        ref.l()
                .i(new TickUrlHandler(this));
    }
}
