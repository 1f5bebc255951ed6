package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import m6.f_2;
import m6.l_2;

/**
 * For each document in this user's buddies collection, writes the new name into that buddy's own
 * "buddies" entry for this user.
 */
class BuddyUpdateListener implements f_2<QuerySnapshot> {
    final UserProfileSaver userProfileSaver;
    final String name;

    public void onComplete(@NonNull l_2<QuerySnapshot> task) {
        // A failed query updates nothing and reports no error.
        if (task.s() && task.o() != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            for (DocumentSnapshot snapshot : task.o()) {
                userProfileSaver.signInListener.activity.firestore.d("users").U(snapshot.o()).i("buddies").U(userProfileSaver.uid).x(map, SetOptions.c());
            }
        }
    }

    BuddyUpdateListener(UserProfileSaver userProfileSaver, String str) {
        this.userProfileSaver = userProfileSaver;
        this.name = str;
    }
}
