/*
 * Copies a renamed user's new name into the buddy entry that each of their buddies keeps for them,
 * once the query for the user's own buddies collection completes.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

/**
 * The type Buddies update listener.
 */
class BuddiesUpdateListener implements com.google.android.gms.tasks.OnCompleteListener<QuerySnapshot> {
    final String name;
    final AccountCreator accountCreator;

    /**
     * Instantiates a new Buddies update listener.
     *
     * @param accountCreator the account creator
     * @param name           the name
     */
    BuddiesUpdateListener(AccountCreator accountCreator, String name) {
        this.accountCreator = accountCreator;
        this.name = name;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        // A failed or empty query changes nothing.
        if (task.isSuccessful() && (task.getResult() != null)) {
            Map<String, Object> buddyValue = new HashMap<>();
            buddyValue.put("name", name);

            // Each buddy document id is another user's uid; the write targets users/<that
            // uid>/buddies/<this uid> and merges, so other fields of that entry are kept.
            for (DocumentSnapshot dsBuddy : task.getResult()) {
                this.accountCreator.signInListener.loginActivity.firestore.collection("users").document(dsBuddy.getId()).collection("buddies").document(this.accountCreator.uid).set(buddyValue, SetOptions.merge());
            }
        }
    }
}
