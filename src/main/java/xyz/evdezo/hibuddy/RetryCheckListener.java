/*
 * Second-stage listener on the buddy's users document. If the document exists, it loads the
 * profile through the activity and shows chatButton. Otherwise it calls the activity's
 * onBackPressed, which closes an open video overlay or leaves the screen.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

import androidx.annotation.Nullable;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

class RetryCheckListener implements EventListener<DocumentSnapshot> {
    final UserRetryListener retry;
    @Override
    public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
        // A null snapshot, as delivered together with an error in e, is treated the same as a
        // missing document.
        if((documentSnapshot != null) && documentSnapshot.exists()){
            retry.profile.owner.loadBuddyProfile(retry.profile.buddyUid);
            retry.profile.owner.chatButton.setVisibility(View.VISIBLE);}
        else{retry.profile.owner.onBackPressed();}
    }

    RetryCheckListener(UserRetryListener retry) {
        this.retry = retry;
    }
}
