// Stand-in for com.google.firebase.firestore.WriteBatch (Firebase is not served here): writes
// collected and committed to the in-memory store (Store) all together or not at all.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the field/value form of update exists here; Firestore's WriteBatch also takes a Map or
 * FieldPath pairs.
 */
public class WriteBatch {
    private final List<Store.Op> ops = new ArrayList<>();
    private boolean committed;

    WriteBatch() {
    }

    private WriteBatch add(Store.Op op) {
        if (committed) throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        ops.add(op);
        return this;
    }

    @NonNull
    public WriteBatch set(@NonNull DocumentReference documentRef, @NonNull Object data) {
        return add(documentRef.setOp(data, null));
    }

    @NonNull
    public WriteBatch set(@NonNull DocumentReference documentRef, @NonNull Object data, @NonNull SetOptions options) {
        return add(documentRef.setOp(data, options));
    }

    @NonNull
    public WriteBatch update(@NonNull DocumentReference documentRef, @NonNull String field, @Nullable Object value, Object... moreFieldsAndValues) {
        return add(documentRef.updateOp(DocumentReference.pairs(field, value, moreFieldsAndValues)));
    }

    @NonNull
    public WriteBatch delete(@NonNull DocumentReference documentRef) {
        return add(documentRef.deleteOp());
    }

    @NonNull
    public Task<Void> commit() {
        if (committed) throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        committed = true;
        return Store.INSTANCE.write(ops);
    }
}
