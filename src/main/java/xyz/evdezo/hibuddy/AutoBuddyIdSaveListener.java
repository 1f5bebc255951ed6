/*
 * Finishes saving a new buddy id after the Firestore users document has accepted it. It records
 * the id in memory, in three Realtime Database trees and in shared preferences. It then makes the
 * user follow itself, both in xfollowers and in the Firestore followings and followers
 * collections. All values come from the check listener, which holds punBId and the handler that
 * leads to the activity, uid and name.
 */
package xyz.evdezo.hibuddy;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class AutoBuddyIdSaveListener implements OnSuccessListener<Void> {
    private final AutoBuddyIdCheckListener checkListener;

    AutoBuddyIdSaveListener(AutoBuddyIdCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Runs only after the users document has accepted the new buddyid. The static buddyId is set
     * first, so the post button works right away.
     */
    @Override
    public void onSuccess(Void aVoid) {
        Tab_xpressions_main.buddyId = checkListener.punBId;
        // uid set to buddyids
        checkListener.handler.creator.activity.buddyDatabase.child("buddyid")
                .child(checkListener.punBId).child(checkListener.punBId)
                .setValue(checkListener.handler.creator.uid);

        // buddyid set to uid
        checkListener.handler.creator.activity.usersDatabase.child(checkListener.handler.creator.uid)
                .child("buddyid")
                .setValue(checkListener.punBId);

        // id set to buddyid
        checkListener.handler.creator.activity.buddyDatabase.child("buddyid").child(checkListener.punBId).child("id")
                .setValue(checkListener.punBId);
        // The mappings are written in both directions: buddy id to uid and uid to buddy id, across
        // the buddy, users and default databases.
        checkListener.handler.creator.activity.defaultDatabase.child("buddyid").child(checkListener.punBId)
                .setValue(checkListener.handler.creator.uid);

        // saved in shared preferences
        SharedPreferences.Editor editor = checkListener.handler.creator.activity.prefs.edit();
        // The same key name, buddyid, is used here as in the users document and the databases.
        editor.putString("buddyid", checkListener.punBId);
        // commit writes synchronously, so the id is on disk before the writes below start.
        editor.commit();

        //follow itself
        checkListener.handler.creator.activity.defaultDatabase.child("xfollowers").child(checkListener.punBId).child(checkListener.handler.creator.uid)
                .setValue(checkListener.handler.creator.uid);

        // following add to firestore
        long time = Calendar.getInstance().getTimeInMillis();
        // The same map is written as both a following entry and a follower entry of the user
        // itself, matching the self entry in xfollowers above.
        Map<String, Object> postMap = new HashMap<>();
        // One map fills both self entries below; time is the current moment in milliseconds.
        postMap.put("buddyid", checkListener.punBId);
        postMap.put("pro_pic", "");
        postMap.put("uid", checkListener.handler.creator.uid);
        postMap.put("time", time);
        postMap.put("name", checkListener.handler.creator.name);

        // The parent document and the entry inside it are both keyed by the user's own uid, which
        // is what makes this a self follow.
        checkListener.handler.creator.activity.firestore.collection("followings")
                .document(checkListener.handler.creator.uid).collection("user_followings")
                .document(checkListener.handler.creator.uid).set(postMap);


        checkListener.handler.creator.activity.firestore.collection("followers")
                .document(checkListener.handler.creator.uid).collection("user_followers")
                .document(checkListener.handler.creator.uid).set(postMap);


    }
}
