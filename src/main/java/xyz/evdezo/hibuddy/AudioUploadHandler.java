package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

import m6.h_2;

/**
 * First step of the audio chain; carries the targets and iv the message write needs.
 */
class AudioUploadHandler implements h_2<u_2.b_2> {

    final com.google.firebase.storage.h_2 ref;
    final String postKey;
    final com.google.firebase.firestore.a_2 iv;
    final com.google.firebase.firestore.b_2 chatRef;
    final Chatting_buddy chatting;

    AudioUploadHandler(Chatting_buddy chatting, com.google.firebase.storage.h_2 ref, String postKey,
            com.google.firebase.firestore.a_2 iv, com.google.firebase.firestore.b_2 chatRef) {
        this.chatting = chatting;
        this.ref = ref;
        this.postKey = postKey;
        this.iv = iv;
        this.chatRef = chatRef;
    }

    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {
        // The snapshot is passed on so the file size can be read later.
        ref.l()
                .i(new AudioUploadSuccessHandler(this, taskSnapshot));
    }

}
