/*
 * Completion callback for a phone sign-in started from Login_mobile_no. On success it sets the
 * user's display name from the form, dismisses the progress dialog, and starts AccountCreator on a
 * new thread with the auth result, phone number and uid. On failure it dismisses the dialog and
 * marks the phone field.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import com.google.android.gms.tasks.Task;

/**
 * The type Sign in listener.
 */
class MobileSignInListener implements com.google.android.gms.tasks.OnCompleteListener<AuthResult> {
    /**
     * Kept so this listener and the AccountCreator chain can read the form fields and the database
     * references the activity set up.
     */
    final Login_mobile_no loginActivity;

    MobileSignInListener(Login_mobile_no loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        //if the sign in is successful
        if (task.isSuccessful()) {

            final AuthResult authResult = task.getResult();
            // getResult is read again for each value, and all of them come from the same
            // AuthResult.
            final FirebaseUser user = task.getResult().getUser();
            final String uid = task.getResult().getUser().getUid();
            final String phoneNumber = task.getResult().getUser().getPhoneNumber();
            // The display name is the name field, trimmed and lowercased.
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .setDisplayName(this.loginActivity.edtName.getText().toString().trim().toLowerCase())
                    .build();
            // The profile update is not waited on, so it runs alongside the account setup started
            // below.
            user.updateProfile(profileUpdates);

            // The dialog is dismissed only when it exists and is still showing.
            if (this.loginActivity.progressDialog != null && this.loginActivity.progressDialog.isShowing()) {

                this.loginActivity.progressDialog.dismiss();
            }

            // The dialog is dismissed first either way. Account setup runs on its own thread and
            // is skipped when no uid is available.
            if (uid != null) {
                new Thread(new AccountCreator(this, authResult, phoneNumber, uid)).start();
            }

        } else {
            if (this.loginActivity.progressDialog != null && this.loginActivity.progressDialog.isShowing()) {

                this.loginActivity.progressDialog.dismiss();
            }
            // On failure the user stays on this screen with the error on the phone field.
            this.loginActivity.mPhoneNumber.setError(this.loginActivity.getResources().getString(R.string.lme));
        }
    }
}
