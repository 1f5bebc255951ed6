// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Firebase is not served here): the
// entry point to one in-memory store for the process (Store).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
    private boolean started;

    private FirebaseFirestore() {
    }

    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public synchronized void setFirestoreSettings(@NonNull FirebaseFirestoreSettings settings) {
        if (started && !settings.equals(this.settings)) {
            throw new IllegalStateException("FirebaseFirestore has already been started and its settings can no longer be changed. You can only call setFirestoreSettings() before calling any other methods on a FirebaseFirestore object.");
        }
        this.settings = settings;
    }

    private synchronized void start() {
        started = true;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        start();
        return new CollectionReference(this, CollectionReference.checkPath(collectionPath));
    }

    @NonNull
    public WriteBatch batch() {
        start();
        return new WriteBatch();
    }

    /** Runs the function against the store and commits its writes at once; the Task ends on the main looper. */
    @NonNull
    public <TResult> Task<TResult> runTransaction(@NonNull Transaction.Function<TResult> updateFunction) {
        start();
        synchronized (Store.INSTANCE) {
            try {
                Transaction transaction = new Transaction();
                // The function runs once, on the calling thread, while the store is locked. The
                // real runTransaction runs it on a background thread and may run it again when
                // documents it read change.
                TResult result = updateFunction.apply(transaction);
                Store.INSTANCE.commit(transaction.ops);
                return Store.result(result);
            } catch (Exception e) {
                return Store.failure(e);
            }
        }
    }
}
