/*
 * Failure callback for a new user's Firestore profile write. It ignores the exception, so
 * SaveSuccessListener's writes and navigation do not run.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class SaveFailureListener implements OnFailureListener {
    final UserProfileSaver userProfileSaver;

    public void onFailure(@NonNull Exception e) {
    }

    SaveFailureListener(UserProfileSaver userProfileSaver) {
        this.userProfileSaver = userProfileSaver;
    }

}
