/*
 * Runs once a new user's Firestore profile is written and completes registration: it assigns a
 * buddy id, mirrors the profile into the Realtime Database, records the phone-to-uid mapping and
 * any referral, then replaces the task with the profile setup screen.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;

import com.google.firebase.database.DatabaseReference;

import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The type User write success listener.
 */
class UserWriteSuccessListener implements OnSuccessListener<Void> {
    final AccountCreator accountCreator;
    final Map userData;

    /**
     * Instantiates a new User write success listener.
     *
     * @param accountCreator the account creator
     * @param userData       the user data
     */
    UserWriteSuccessListener(AccountCreator accountCreator, Map userData) {
        this.accountCreator = accountCreator;
        this.userData = userData;
    }

    @Override
    public void onSuccess(Void aVoid) {

        Login_mobile_no loginMobileNo = this.accountCreator.signInListener.loginActivity;
        // Lowercased like the stored name, so the buddy id prefix comes from the same text.
        loginMobileNo.createBuddyId(this.accountCreator.signInListener.loginActivity.fname.toLowerCase(), this.accountCreator.uid);

        DatabaseReference existingUserRef = accountCreator.signInListener.loginActivity.userRef.child(this.accountCreator.uid);
        // updateChildren writes only the keys in the map and leaves other children of users/<uid>
        // in place.
        existingUserRef.updateChildren(userData);
        this.accountCreator.signInListener.loginActivity.mobileSyncRef.child(this.accountCreator.phoneNumber).setValue(this.accountCreator.uid);
        this.accountCreator.signInListener.loginActivity.saveReferral(this.accountCreator.uid);
        this.accountCreator.signInListener.loginActivity.finish();

        // None of the preceding writes are awaited; NEW_TASK with CLEAR_TASK empties the back
        // stack, so the login screens cannot be returned to.
        Intent tellusSetupIntent = new Intent(this.accountCreator.signInListener.loginActivity.getApplicationContext(), Tellusaboutyou.class);
        tellusSetupIntent.putExtra("userid", this.accountCreator.uid);
        tellusSetupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        this.accountCreator.signInListener.loginActivity.startActivity(tellusSetupIntent);
    }
}
