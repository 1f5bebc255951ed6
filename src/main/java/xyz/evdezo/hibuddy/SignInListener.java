package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import m6.f_2;
import m6.l_2;

/**
 * Completion handler for signInWithCredential. It keeps the activity, whose name, dialog and code
 * field it uses.
 */
class SignInListener implements f_2<AuthResult> {
    final Login_mobile_entercode activity;

    @Override
    public void onComplete(@NonNull l_2<AuthResult> task) {
        if (task.s()) {
            AuthResult user = task.o();
            FirebaseUser profileChangeRequest = task.o().U0();
            String uid = task.o().U0().B1();
            // activity.name comes from the "name" extra; if that extra was absent this throws
            // NullPointerException.
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().b(activity.name.trim().toLowerCase()).a();
            profileChangeRequest.D1(profileUpdates);
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            // With no uid nothing further happens and the screen stays open.
            if (uid != null) {
                new Thread(new UserProfileSaver(this, user, task, uid)).start();

            }
        } else {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            // Any failure, network errors included, shows as the wrong-code message on the input
            // field.
            activity.codeInput.setError(activity.getResources().getString(R.string.lme));
        }
    }

    SignInListener(Login_mobile_entercode login_mobile_entercode) {
        this.activity = login_mobile_entercode;
    }
}
