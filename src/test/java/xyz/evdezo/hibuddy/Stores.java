/*
 * Turns asynchronous Firebase reads into plain return values for tests. waitFor polls a condition
 * while advancing the main looper and sleeping briefly, and result, doc, rtdb and snapshot all
 * block on it until a Task completes or a listener fires. topics reads the Messaging instance's
 * private topics set by reflection and returns a copy. Every wait shares one bound and ends in a
 * failed assertion when that bound is used up.
 */
package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Test helper: waits on the main looper, and reads of the stand-in stores. */
final class Stores {
    private Stores() {
    }

    /** Runs the main looper until the condition holds (background threads and callbacks write too). */
    static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds of 100 ms looper time plus a 20 ms sleep each: about 30 s of looper
        // time and at least 6 s of wall time before giving up.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            SignIn.settle();
            try {
                // The real sleep gives background threads time to post their results, which
                // advancing the looper alone cannot do.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so one that turns true on the final
        // round still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The task's result, once it is complete. */
    static <T> T result(Task<T> task) {
        waitFor(task::isComplete);
        // On a failed task getResult throws RuntimeExecutionException, so a failed read fails the
        // test instead of returning null.
        return task.getResult();
    }

    /** A Firestore document by its path (collection/id/collection/id...). */
    static DocumentSnapshot doc(String path) {
        // Segments alternate between collection and document: "users/u1/posts/p1" is document u1
        // of users, then document p1 of its posts, so the path needs an even count.
        String[] p = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]);
        for (int i = 2; i < p.length; i += 2) ref = ref.collection(p[i]).document(p[i + 1]);
        return result(ref.get());
    }

    /** A value of the Realtime Database at url (null: the default database), or null. */
    static Object rtdb(String url, String path) {
        FirebaseDatabase db = url == null ? FirebaseDatabase.getInstance() : FirebaseDatabase.getInstance(url);
        DataSnapshot snapshot = snapshot(db.getReference(path));
        // A cancelled read and a missing value both give null here.
        return snapshot == null ? null : snapshot.getValue();
    }

    /** A Realtime Database query's snapshot, read once (null if the read is cancelled). */
    static DataSnapshot snapshot(Query query) {
        // One-element arrays let the anonymous listener write results the method can read, because
        // captured locals must be effectively final.
        DataSnapshot[] out = {null};
        boolean[] done = {false};
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // done is set with no snapshot, so a cancelled read returns null at once instead
                // of waiting out the whole bound.
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return out[0];
    }

    /** The topics the Messaging stand-in holds subscriptions to (it has no public reader, as the real client has none). */
    @SuppressWarnings("unchecked")
    static Set<String> topics() {
        try {
            Field field = FirebaseMessaging.class.getDeclaredField("topics");
            field.setAccessible(true);
            // The field is read from the instance getInstance returns, so it holds the
            // subscriptions the app made through that same instance.
            Set<String> topics = (Set<String>) field.get(FirebaseMessaging.getInstance());
            // The copy is taken under the set's own lock, and the caller owns the returned
            // HashSet, so later subscriptions do not change it.
            synchronized (topics) {
                return new HashSet<>(topics);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
