package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import m6.g_2;

/**
 * Failures get no message and no retry, and the activity stays open.
 */
class SaveFailureListener implements g_2 {
    final UserProfileSaver userProfileSaver;

    public void onFailure(@NonNull Exception e) {
    }

    SaveFailureListener(UserProfileSaver userProfileSaver) {
        this.userProfileSaver = userProfileSaver;
    }

}
