/*
 * Hands out the next number from a per-prefix counter document inside a Firestore transaction. It
 * reads the field last, creates it when it is absent and otherwise increments it, and returns the
 * value it just stored. BuddyIdCreator runs it, and NextIdHandler gets the result.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.HashMap;
import java.util.Map;

class CounterTransaction implements Transaction.Function<Long> {
    private final BuddyIdCreator creator;
    private final DocumentReference counterRef;

    CounterTransaction(BuddyIdCreator creator, DocumentReference counterRef) {
        this.creator = creator;
        this.counterRef = counterRef;
    }

    @Override
    public Long apply(Transaction transaction) throws FirebaseFirestoreException {
        DocumentSnapshot shot = transaction.get(counterRef);
        // A missing document and a missing field both land here. The counter is seeded so that the
        // first value stored and returned is 12.
        if (!shot.contains("last")) {
            Long counter = 11L;
            Map<String, Object> map = new HashMap<>();
            map.put("last", counter + 1);
            transaction.set(counterRef, map);
            return counter + 1;
        }
        // Example: a stored last of 12 becomes 13, and 13 is returned. Firestore may rerun this
        // function when the document changes concurrently, so all reads and writes go through the
        // transaction.
        Long counter = shot.getLong("last");
        transaction.update(counterRef, "last", counter + 1);

        // Success
        return counter + 1;
    }
}
