// Stand-in for com.google.firebase.firestore.DocumentReference (Firebase is not served here): reads,
// writes and listens to one document of the in-memory store (Store).
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(firestore, path + "/" + CollectionReference.checkPath(collectionPath));
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        return Store.result(snapshot());
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, Store.INSTANCE.read(path));
    }

    @NonNull
    public Task<Void> set(@NonNull Object data) {
        return Store.INSTANCE.write(Collections.singletonList(setOp(data, null)));
    }

    @NonNull
    public Task<Void> set(@NonNull Object data, @NonNull SetOptions options) {
        return Store.INSTANCE.write(Collections.singletonList(setOp(data, options)));
    }

    @NonNull
    public Task<Void> update(@NonNull Map<String, Object> data) {
        return Store.INSTANCE.write(Collections.singletonList(updateOp(Values.normalizeMap(data))));
    }

    @NonNull
    public Task<Void> update(@NonNull String field, @Nullable Object value, Object... moreFieldsAndValues) {
        return Store.INSTANCE.write(Collections.singletonList(updateOp(pairs(field, value, moreFieldsAndValues))));
    }

    @NonNull
    public Task<Void> delete() {
        return Store.INSTANCE.write(Collections.singletonList(deleteOp()));
    }

    /** As the real one: the listener is removed when the activity stops. */
    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull final Activity activity, @NonNull EventListener<DocumentSnapshot> listener) {
        final ListenerRegistration registration = addSnapshotListener(listener);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(@NonNull Activity stopped) {
                if (stopped != activity) return;
                registration.remove();
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override public void onActivityCreated(@NonNull Activity a, Bundle b) {}
            @Override public void onActivityStarted(@NonNull Activity a) {}
            @Override public void onActivityResumed(@NonNull Activity a) {}
            @Override public void onActivityPaused(@NonNull Activity a) {}
            @Override public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle b) {}
            @Override public void onActivityDestroyed(@NonNull Activity a) {}
        });
        return registration;
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull final EventListener<DocumentSnapshot> listener) {
        return Store.INSTANCE.listen(new Store.Watch() {
            @Override
            Object compute() {
                return snapshot();
            }

            @Override
            void deliver(Object state) {
                listener.onEvent((DocumentSnapshot) state, null);
            }
        });
    }

    // ---- the writes, shared with WriteBatch and Transaction ----

    static Map<String, Object> pairs(String field, Object value, Object[] more) {
        if (more.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, Values.normalize(value));
        for (int i = 0; i < more.length; i += 2) {
            // Only String names are accepted at these positions; the real update() also takes
            // FieldPath objects here.
            if (!(more[i] instanceof String)) {
                throw new IllegalArgumentException("Excepted field name at argument position " + (i + 2) + " but got " + more[i] + " in call to update.");
            }
            data.put((String) more[i], Values.normalize(more[i + 1]));
        }
        return data;
    }

    Store.Op setOp(Object data, SetOptions options) {
        Object value = Values.normalize(data);
        if (!(value instanceof Map)) throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        @SuppressWarnings("unchecked") final Map<String, Object> fields = (Map<String, Object>) value;
        final boolean merge = options != null && options.isMerge();
        return new Store.Op() {
            @Override
            public String path() {
                return path;
            }

            @Override
            public Map<String, Object> apply(Map<String, Object> current) {
                Map<String, Object> result = merge && current != null ? current : new LinkedHashMap<>();
                Values.merge(result, fields);
                return result;
            }
        };
    }

    Store.Op updateOp(final Map<String, Object> fields) {
        return new Store.Op() {
            @Override
            public String path() {
                return path;
            }

            @Override
            public Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException {
                if (current == null) {
                    throw new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
                }
                for (Map.Entry<String, Object> e : fields.entrySet()) Values.setPath(current, e.getKey(), e.getValue());
                return current;
            }
        };
    }

    Store.Op deleteOp() {
        return new Store.Op() {
            @Override
            public String path() {
                return path;
            }

            @Override
            public Map<String, Object> apply(Map<String, Object> current) {
                return null;
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && path.equals(((DocumentReference) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
