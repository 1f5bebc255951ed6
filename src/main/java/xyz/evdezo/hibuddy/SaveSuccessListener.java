/*
 * Runs after a new user's Firestore profile is stored. It starts buddy id creation, mirrors the
 * profile and the phone-to-uid mapping into the realtime databases, records any referral, then
 * replaces the sign-in activity with Tellusaboutyou. The callback runs on the main thread, so
 * finishing and starting activities needs no hand-off.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;

import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

class SaveSuccessListener implements OnSuccessListener<Void> {
    final UserProfileSaver userProfileSaver;
    final Map userMap;
    final String mobile_no;

    public void onSuccess(Void aVoid) {
        // The name is trimmed, lower-cased and padded with hhhhh, so createBuddyId always finds
        // five characters to use as its prefix.
        userProfileSaver.signInListener.activity.createBuddyId(new StringBuilder().append(userProfileSaver.signInListener.activity.name.trim().toLowerCase()).append("hhhhh").toString(), userProfileSaver.uid);
        userProfileSaver.signInListener.activity.usersRef.child(userProfileSaver.uid).updateChildren(userMap);
        userProfileSaver.signInListener.activity.mobileNoRef.child(mobile_no).setValue(userProfileSaver.uid);
        userProfileSaver.signInListener.activity.saveReferral(userProfileSaver.uid);
        userProfileSaver.signInListener.activity.finish();
        Intent intent = new Intent(userProfileSaver.signInListener.activity.getApplicationContext(), Tellusaboutyou.class);
        intent.putExtra("userid", userProfileSaver.uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        userProfileSaver.signInListener.activity.startActivity(intent);
    }

    SaveSuccessListener(UserProfileSaver userProfileSaver, Map userMap, String mobileNo) {
        this.userProfileSaver = userProfileSaver;
        this.userMap = userMap;
        this.mobile_no = mobileNo;
    }
}
