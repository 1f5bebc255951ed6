/*
 * Uses Firebase's new-user flag to choose what to store after sign-in. A new account gets a full
 * profile in Firestore, whose outcome goes to SaveSuccessListener or SaveFailureListener. A
 * returning account only has its stored name written to Firestore, to the realtime users node and
 * to each buddy's copy, and then OpenTellUsAboutYouTask is posted to the UI thread.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.SetOptions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

class UserProfileSaver implements Runnable {
    final SignInListener signInListener;
    final AuthResult user;
    final Task task;
    final String uid;

    @Override
    public void run() {
        // new users get a full profile, returning users only get their name refreshed
        if (user.getAdditionalUserInfo().isNewUser()) {
            String mobile_no = ((AuthResult) task.getResult()).getUser().getPhoneNumber();
            // The signed-in phone number keys register_mob in the default realtime database and
            // maps to the uid, written before the profile save.
            FirebaseDatabase.getInstance().getReference().child("register_mob").child(mobile_no).setValue(uid);
            long date = Calendar.getInstance().getTimeInMillis();
            Map<String, Object> userMap = new HashMap<>();
            userMap.put("name", signInListener.activity.name.trim().toLowerCase());
            userMap.put("email", "");
            userMap.put("mobileno", mobile_no);
            userMap.put("image", "");
            userMap.put("user_uid", uid);
            userMap.put("status", "");
            // New profiles start with last_online 1, followers_count 1, posts_count 0 and
            // hidemobile true.
            userMap.put("last_online", 1);
            userMap.put("hobby", "");
            userMap.put("followers_count", 1);
            userMap.put("hidemobile", true);
            userMap.put("posts_count", 0);
            userMap.put("time", date);
            userMap.put("langg", signInListener.activity.language);
            signInListener.activity.firestore.collection("users").document(uid).set(userMap).addOnSuccessListener(new SaveSuccessListener(this, userMap, mobile_no)).addOnFailureListener(new SaveFailureListener(this));

        } else {

            // A returning user's name comes from stored preferences, not from the name extra that
            // new accounts use.
            final String name = signInListener.activity.prefs.getString("name", null);
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            signInListener.activity.firestore.collection("users").document(uid).set(map, SetOptions.merge());
            signInListener.activity.usersRef.child(uid).child("name").setValue(name);
            signInListener.activity.firestore.collection("users").document(uid).collection("buddies").get().addOnCompleteListener(new BuddyUpdateListener(this, name));
            // Navigation is posted without waiting for the writes above to finish.
            signInListener.activity.runOnUiThread(new OpenTellUsAboutYouTask(this));

        }
    }

    UserProfileSaver(SignInListener signInListener, AuthResult user, Task task, String uid) {
        this.signInListener = signInListener;
        this.user = user;
        this.task = task;
        this.uid = uid;
    }

}
