package xyz.evdezo.hibuddy;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import m6.l_2;

/**
 * The type Account creator.
 */
class AccountCreator implements Runnable {
    /**
     * Reaches the activity through signInListener for the name, language and database references.
     */
    final SignInListener signInListener;
    final String phoneNumber;
    final String uid;
    final AuthResult authResult;

    /**
     * Instantiates a new Account creator.
     *
     * @param signInListener the sign in listener
     * @param authResult     the auth result
     * @param phoneNumber    the phone number
     * @param uid            the uid
     */
    AccountCreator(SignInListener signInListener, AuthResult authResult, String phoneNumber, String uid) {
        this.signInListener = signInListener;
        this.authResult = authResult;
        this.phoneNumber = phoneNumber;
        this.uid = uid;
    }

    @Override
    public void run() {

        // The first branch writes a full new profile. The other only renames an existing one and
        // passes the new name to its buddies.
        if (this.authResult.u0().c1()) {

            FirebaseDatabase rootRef = FirebaseDatabase.c();
            // Links the phone number to the uid in the default database.
            rootRef.g().t("register_mob").t(phoneNumber).y(uid);

            final long time = Calendar.getInstance().getTimeInMillis();
            final Map<String, Object> userData = new HashMap<>();
            userData.put("name", this.signInListener.loginActivity.fname.toLowerCase());
            userData.put("email", "");
            userData.put("mobileno", phoneNumber);
            userData.put("image", "");
            userData.put("user_uid", uid);
            userData.put("status", "");
            // followers_count starts at 1 to match the self follower entry createBuddyId writes.
            // hidemobile defaults to true.
            userData.put("last_online", 1);
            userData.put("hobby", "");
            userData.put("followers_count", 1);
            userData.put("hidemobile", true);
            userData.put("posts_count", 0);
            userData.put("time", time);
            userData.put("langg", this.signInListener.loginActivity.lang);

            DocumentReference userRef = this.signInListener.loginActivity.firestore.d("users").U(uid);

            // All later steps happen in UserWriteSuccessListener. On failure nothing more happens
            // and the screen stays open.
            userRef.w(userData).i(new UserWriteSuccessListener(this, userData)).g(new CreateUserFailureListener(this));
        } else {

            final String name = this.signInListener.loginActivity.edtName.getText().toString().trim().toLowerCase();
            Map<String, Object> value = new HashMap<>();
            value.put("name", name);
            final DocumentReference userRef = this.signInListener.loginActivity.firestore.d("users").U(this.uid);
            // Merged, so only the name changes and other profile fields stay.
            userRef.x(value, SetOptions.c());

            DatabaseReference users = this.signInListener.loginActivity.userRef.t(this.uid);

            users.t("name").y(name);

            final CollectionReference buddiesRef = this.signInListener.loginActivity.firestore.d("users").U(this.uid).i("buddies");
            final l_2<QuerySnapshot> getBuddyTask = buddiesRef.n();
            getBuddyTask.e(new BuddiesUpdateListener(this, name));
            // Navigation does not wait for the name writes or the buddy update. It goes through
            // runOnUiThread because run() is on a background thread.
            this.signInListener.loginActivity.runOnUiThread(new NavigateToProfileRunnable(this));

        }
    }
}
