// Stand-in for com.firebase.ui.firestore.ObservableSnapshotArray (FirebaseUI is not served here):
// the live list of a query's documents behind a FirestoreRecyclerAdapter, kept by a snapshot
// listener that reports each insert, move, change and removal to the adapter.
package com.firebase.ui.firestore;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ObservableSnapshotArray<T> extends AbstractList<T> {
    /** What the adapter hears. */
    interface Listener {
        void onInserted(int index);

        void onChanged(int index);

        void onMoved(int from, int to);

        void onRemoved(int index);

        void onDataChanged();

        void onError(FirebaseFirestoreException e);
    }

    private final Query query;
    private final Class<T> modelClass;
    private final List<DocumentSnapshot> snapshots = new ArrayList<>();
    private ListenerRegistration registration;
    private Listener listener;

    ObservableSnapshotArray(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    boolean isListening() {
        return registration != null;
    }

    void start(Listener l) {
        listener = l;
        registration = query.addSnapshotListener((value, error) -> {
            if (listener == null) return;
            if (error != null) listener.onError(error);
            else if (value != null) apply(value);
        });
    }

    void stop() {
        if (registration != null) registration.remove();
        registration = null;
        listener = null;
        snapshots.clear();
    }

    /** Turns the current list into the snapshot's, one reported step at a time. */
    private void apply(QuerySnapshot value) {
        Set<String> ids = new HashSet<>();
        for (QueryDocumentSnapshot doc : value) ids.add(doc.getId());
        for (int i = snapshots.size() - 1; i >= 0; i--) {
            if (!ids.contains(snapshots.get(i).getId())) {
                snapshots.remove(i);
                listener.onRemoved(i);
            }
        }
        int index = 0;
        for (QueryDocumentSnapshot doc : value) {
            int old = indexOf(doc.getId());
            if (old < 0) {
                snapshots.add(index, doc);
                listener.onInserted(index);
            } else {
                DocumentSnapshot before = snapshots.remove(old);
                snapshots.add(index, doc);
                if (old != index) listener.onMoved(old, index);
                if (!Objects.equals(before.getData(), doc.getData())) listener.onChanged(index);
            }
            index++;
        }
        listener.onDataChanged();
    }

    private int indexOf(String id) {
        for (int i = 0; i < snapshots.size(); i++) if (snapshots.get(i).getId().equals(id)) return i;
        return -1;
    }

    @NonNull
    public DocumentSnapshot getSnapshot(int index) {
        return snapshots.get(index);
    }

    @Override
    public T get(int index) {
        // toObject runs on every call, so each get returns a new model object; FirebaseUI caches
        // parsed models by document id.
        return snapshots.get(index).toObject(modelClass);
    }

    @Override
    public int size() {
        return snapshots.size();
    }
}
