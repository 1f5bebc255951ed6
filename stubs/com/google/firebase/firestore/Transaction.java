// Stand-in for com.google.firebase.firestore.Transaction (Firebase is not served here): reads the
// in-memory store (Store) and collects writes that FirebaseFirestore.runTransaction commits at once.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Only set without options and the field/value update exist here; Firestore's Transaction also
 * offers delete, set with SetOptions and update from a Map.
 */
public class Transaction {
    public interface Function<TResult> {
        @Nullable
        TResult apply(@NonNull Transaction transaction) throws FirebaseFirestoreException;
    }

    final List<Store.Op> ops = new ArrayList<>();

    Transaction() {
    }

    @NonNull
    public DocumentSnapshot get(@NonNull DocumentReference documentRef) throws FirebaseFirestoreException {
        if (!ops.isEmpty()) {
            throw new IllegalStateException("Firestore transactions require all reads to be executed before all writes.");
        }
        return documentRef.snapshot();
    }

    @NonNull
    public Transaction set(@NonNull DocumentReference documentRef, @NonNull Object data) {
        ops.add(documentRef.setOp(data, null));
        return this;
    }

    @NonNull
    public Transaction update(@NonNull DocumentReference documentRef, @NonNull String field, @Nullable Object value, Object... moreFieldsAndValues) {
        ops.add(documentRef.updateOp(DocumentReference.pairs(field, value, moreFieldsAndValues)));
        return this;
    }
}
