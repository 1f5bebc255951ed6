/*
 * Handles the result of signing in with the SMS credential. On success it sets the account display
 * name to the trimmed, lower-cased entered name, dismisses the progress dialog and starts
 * UserProfileSaver on a worker thread. On failure it dismisses the dialog and sets an error on the
 * code field.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SignInListener implements OnCompleteListener<AuthResult> {
    final Login_mobile_entercode activity;

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            AuthResult user = task.getResult();
            FirebaseUser profileChangeRequest = task.getResult().getUser();
            String uid = task.getResult().getUser().getUid();
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(activity.name.trim().toLowerCase()).build();
            // The display-name update is not awaited, and the profile save starts whatever its
            // outcome.
            profileChangeRequest.updateProfile(profileUpdates);
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            if (uid != null) {
                // UserProfileSaver runs off the main thread and reaches the UI through Firestore
                // listeners or runOnUiThread.
                new Thread(new UserProfileSaver(this, user, task, uid)).start();

            }
        } else {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.codeInput.setError(activity.getResources().getString(R.string.lme));
        }
    }

    SignInListener(Login_mobile_entercode login_mobile_entercode) {
        this.activity = login_mobile_entercode;
    }
}
