/*
 * First fallback when the buddy's users document is checked. If the document exists, it loads the
 * profile and shows chatButton. Otherwise it attaches a RetryCheckListener to the same document,
 * and that listener ends in onBackPressed instead of retrying again.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

class UserRetryListener implements EventListener<DocumentSnapshot> {
    final ProfileListener profile;
    @Override
    public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
        if ((documentSnapshot != null) && documentSnapshot.exists()) {
            profile.owner.loadBuddyProfile(profile.buddyUid);
            profile.owner.chatButton.setVisibility(View.VISIBLE);
        } else {
            // The registration goes into snapshotRegistrations so onDestroy removes it; every call
            // that finds no document registers one more.
            profile.owner.snapshotRegistrations.add(profile.owner.firestore.collection("users").document(profile.buddyUid).addSnapshotListener(new RetryCheckListener(this)));
        }
    }
    UserRetryListener(ProfileListener profile) {
        this.profile = profile;
    }
}
