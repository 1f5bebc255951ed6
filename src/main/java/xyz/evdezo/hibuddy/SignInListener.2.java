package xyz.evdezo.hibuddy;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import m6.l_2;

/**
 * The type Sign in listener.
 */
class SignInListener implements m6.f_2<AuthResult> {
    /**
     * Kept so this listener and the AccountCreator chain can read the form fields and the database
     * references the activity set up.
     */
    final Login_mobile_no loginActivity;

    SignInListener(Login_mobile_no loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onComplete(l_2<AuthResult> task) {
        //if the sign in is successful
        if (task.s()) {

            final AuthResult authResult = task.o();
            final FirebaseUser user = task.o().U0();
            final String uid = task.o().U0().B1();
            final String phoneNumber = task.o().U0().x1();
            // The display name is the name field, trimmed and lowercased.
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .b(this.loginActivity.edtName.getText().toString().trim().toLowerCase())
                    .a();
            user.D1(profileUpdates);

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
