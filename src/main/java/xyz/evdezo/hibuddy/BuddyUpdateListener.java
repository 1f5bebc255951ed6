/*
 * Propagates a returning user's name to their buddies. It receives the query result of the user's
 * own buddies collection, and for every buddy document id it merges the new name into that buddy's
 * buddies entry for this user. A failed query writes nothing.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class BuddyUpdateListener implements OnCompleteListener<QuerySnapshot> {
    final UserProfileSaver userProfileSaver;
    final String name;

    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            for (DocumentSnapshot snapshot : task.getResult()) {
                // SetOptions.merge keeps the other fields of the buddy's entry. The same
                // single-field map is reused for every write.
                userProfileSaver.signInListener.activity.firestore.collection("users").document(snapshot.getId()).collection("buddies").document(userProfileSaver.uid).set(map, SetOptions.merge());
            }
        }
    }

    BuddyUpdateListener(UserProfileSaver userProfileSaver, String name) {
        this.userProfileSaver = userProfileSaver;
        this.name = name;
    }
}
