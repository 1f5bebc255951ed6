/*
 * Runs the final availability check before an id is claimed. When the registry node read under
 * buddyIdRef is absent, it writes the id to the user's Firestore document and hands on to
 * BuddyIdSaveListener, which reaches the activity and the id through this listener.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

class BuddyIdCheckListener implements ValueEventListener{
    final Get_buddyid activity;
    final String buddyId;

    BuddyIdCheckListener(Get_buddyid activity, String buddyId) {
        this.activity = activity;
        this.buddyId = buddyId;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        // An existing node means the id is already held, so nothing is written. The Firestore
        // update succeeds only on an existing users document.
        if (!snapshot.exists()){
            final Map<String,Object> options=new HashMap<>();
            options.put("buddyid",buddyId);
            activity.firestore.collection("users").document(activity.userId).update("buddyid",buddyId).addOnSuccessListener(new BuddyIdSaveListener(this));
        }

    }

    @Override
    public void onCancelled(@NonNull DatabaseError firebaseError) {

    }
}
