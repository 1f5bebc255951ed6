/*
 * Handles the lookup of a candidate buddy id. When no data exists at the read location, the id is
 * taken as free and written to the user's Firestore document, and AutoBuddyIdSaveListener
 * continues once that update succeeds.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class AutoBuddyIdCheckListener implements ValueEventListener {
    /**
     * Reaches the activity, uid and name through handler.creator.
     */
    final NextIdHandler handler;
    final String punBId;

    AutoBuddyIdCheckListener(NextIdHandler handler, String punBId) {
        this.handler = handler;
        this.punBId = punBId;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // The candidate is saved only when this check passes. Otherwise nothing happens, and no
        // other number is tried.
        if (!dataSnapshot.exists()) {

            // buddyid set to the user document
            handler.creator.activity.firestore.collection("users").document(handler.creator.uid)
                    .update("buddyid", punBId)
                    .addOnSuccessListener(new AutoBuddyIdSaveListener(AutoBuddyIdCheckListener.this));
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
