package xyz.evdezo.hibuddy;

import com.google.firebase.storage.u_2;

import m6.h_2;

/**
 * First step of the unencrypted image chain; unlike AudioUploadHandler it carries no iv.
 */
class ImageUploadHandler implements h_2<u_2.b_2> {

    final com.google.firebase.storage.h_2 ref;
    final String postKey;
    final com.google.firebase.firestore.b_2 chatRef;
    final Chatting_buddy chatting;

    ImageUploadHandler(Chatting_buddy chatting, com.google.firebase.storage.h_2 ref, String postKey,
            com.google.firebase.firestore.b_2 chatRef) {
        this.chatting = chatting;
        this.ref = ref;
        this.postKey = postKey;
        this.chatRef = chatRef;
    }

    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {
        // Forwards the snapshot so ImageUrlHandler can read the file size.
        ref.l()
                .i(new ImageUrlHandler(this, taskSnapshot));
    }

}
