package xyz.evdezo.hibuddy;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import m6.l_2;

/**
 * The type Buddies update listener.
 */
class BuddiesUpdateListener implements m6.f_2<QuerySnapshot> {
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
    public void onComplete(l_2<QuerySnapshot> task) {
        // Each buddy's own entry for this user gets the new name, merged so its other fields stay.
        // An empty result or a failed query writes nothing.
        if (task.s() && (task.o() != null)) {
            Map<String, Object> buddyValue = new HashMap<>();
            buddyValue.put("name", name);

            for (DocumentSnapshot dsBuddy : task.o()) {
                this.accountCreator.signInListener.loginActivity.firestore.d("users").U(dsBuddy.o()).i("buddies").U(this.accountCreator.uid).x(buddyValue, SetOptions.c());
            }
        }
    }
}
