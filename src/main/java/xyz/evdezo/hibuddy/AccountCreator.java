/*
 * Completes account setup after a phone sign-in. For a new user it maps the phone number to the
 * uid and writes a fresh Firestore profile, then leaves the rest to UserWriteSuccessListener. For
 * a returning user it updates the stored name and opens the profile screen. All inputs and handles
 * come from the login activity reached through the sign-in listener.
 */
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

import com.google.android.gms.tasks.Task;

/**
 * The type Account creator.
 */
class AccountCreator implements Runnable {
    final MobileSignInListener signInListener;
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
    AccountCreator(MobileSignInListener signInListener, AuthResult authResult, String phoneNumber, String uid) {
        this.signInListener = signInListener;
        this.authResult = authResult;
        this.phoneNumber = phoneNumber;
        this.uid = uid;
    }

    @Override
    public void run() {

        // The branch follows Firebase Auth's new-user flag for this sign-in, not whether a profile
        // document already exists.
        if (this.authResult.getAdditionalUserInfo().isNewUser()) {

            FirebaseDatabase rootRef = FirebaseDatabase.getInstance();
            // Maps the phone number to the uid under register_mob in the default database; this
            // write is not awaited.
            rootRef.getReference().child("register_mob").child(phoneNumber).setValue(uid);

            final long time = Calendar.getInstance().getTimeInMillis();
            // Fresh profile with blank optional fields; the same map is later copied into the
            // Realtime Database users node, so both stores start identical.
            final Map<String, Object> userData = new HashMap<>();
            userData.put("name", this.signInListener.loginActivity.fname.toLowerCase());
            userData.put("email", "");
            userData.put("mobileno", phoneNumber);
            userData.put("image", "");
            userData.put("user_uid", uid);
            userData.put("status", "");
            userData.put("last_online", 1);
            userData.put("hobby", "");
            userData.put("followers_count", 1);
            userData.put("hidemobile", true);
            userData.put("posts_count", 0);
            userData.put("time", time);
            userData.put("langg", this.signInListener.loginActivity.lang);

            DocumentReference userRef = this.signInListener.loginActivity.firestore.collection("users").document(uid);

            // set replaces the whole users/<uid> document; only after it succeeds does the
            // listener assign a buddy id, mirror the profile and open the next screen.
            userRef.set(userData).addOnSuccessListener(new UserWriteSuccessListener(this, userData)).addOnFailureListener(new CreateUserFailureListener(this));
        } else {

            // A returning user's name is read from the field again, trimmed and lowercased, so it
            // matches the format stored for new users.
            final String name = this.signInListener.loginActivity.edtName.getText().toString().trim().toLowerCase();
            Map<String, Object> value = new HashMap<>();
            value.put("name", name);
            final DocumentReference userRef = this.signInListener.loginActivity.firestore.collection("users").document(this.uid);
            userRef.set(value, SetOptions.merge());

            DatabaseReference users = this.signInListener.loginActivity.userRef.child(this.uid);

            users.child("name").setValue(name);

            final CollectionReference buddiesRef = this.signInListener.loginActivity.firestore.collection("users").document(this.uid).collection("buddies");
            final Task<QuerySnapshot> getBuddyTask = buddiesRef.get();
            getBuddyTask.addOnCompleteListener(new BuddiesUpdateListener(this, name));
            // Navigation does not wait for the name writes or the buddies query; it runs on the UI
            // thread because it finishes the activity and starts the next one.
            this.signInListener.loginActivity.runOnUiThread(new NavigateToProfileRunnable(this));

        }
    }
}
