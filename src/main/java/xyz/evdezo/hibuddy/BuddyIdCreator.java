/*
 * Starts buddy-id creation for a user. run() derives a five-character counter key from the name
 * and advances that key's counter in a Firestore transaction (CounterTransaction). NextIdHandler
 * receives the new count, and NoopFailureListener takes any transaction failure. All three helpers
 * read the name and activity through this shared creator.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.firestore.DocumentReference;

class BuddyIdCreator implements Runnable {
    final Tab_xpressions_main activity;
    final String name;
    final String uid;

    BuddyIdCreator(Tab_xpressions_main activity, String name, String uid) {
        this.activity = activity;
        this.name = name;
        this.uid = uid;
    }

    @Override
    public void run() {
        // Spaces are removed before substring(0, 5), so the name needs at least five non-space
        // characters. The caller's "bbbbb" padding guarantees this: "al" becomes "albbbbb" and
        // gives the key "albbb".
        final DocumentReference hashtagRef = activity.firestore.collection("username").document(name
                .replaceAll(" ", "").substring(0, 5));

        activity.firestore.runTransaction(new CounterTransaction(BuddyIdCreator.this,
                hashtagRef)).addOnSuccessListener(new NextIdHandler(BuddyIdCreator.this))
                .addOnFailureListener(new NoopFailureListener(BuddyIdCreator.this));
    }
}
