// Part of the Firestore stand-in (Firebase is not served here): the one in-memory store of the
// process (collection path -> document id -> fields), atomic commits, snapshot listeners, and
// Tasks completed on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Store {
    static final Store INSTANCE = new Store();

    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    /** One write of a commit: the new fields of the document at path (null = deleted). */
    interface Op {
        String path();

        Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> Task<T> result(final T value) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> source.setResult(value));
        return source.getTask();
    }

    static <T> Task<T> failure(final Exception e) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> source.setException(e));
        return source.getTask();
    }

    private static String parentOf(String docPath) {
        return docPath.substring(0, docPath.lastIndexOf('/'));
    }

    private static String idOf(String docPath) {
        return docPath.substring(docPath.lastIndexOf('/') + 1);
    }

    /** A copy of the document's fields, or null when it does not exist. */
    synchronized Map<String, Object> read(String docPath) {
        TreeMap<String, Map<String, Object>> docs = collections.get(parentOf(docPath));
        Map<String, Object> data = docs == null ? null : docs.get(idOf(docPath));
        return data == null ? null : Values.copyMap(data);
    }

    /** Copies of the documents of a collection, by id. */
    synchronized Map<String, Map<String, Object>> readCollection(String collectionPath) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs != null) {
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                out.put(e.getKey(), Values.copyMap(e.getValue()));
            }
        }
        return out;
    }

    /** Applies all ops or none; then tells the listeners whose results changed. */
    synchronized void commit(List<Op> ops) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
        for (Op op : ops) {
            String path = op.path();
            Map<String, Object> current = staged.containsKey(path) ? staged.get(path) : read(path);
            staged.put(path, op.apply(current == null ? null : Values.copyMap(current)));
        }
        for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
            String parent = parentOf(e.getKey());
            TreeMap<String, Map<String, Object>> docs = collections.get(parent);
            if (e.getValue() != null) {
                if (docs == null) collections.put(parent, docs = new TreeMap<>());
                docs.put(idOf(e.getKey()), e.getValue());
            } else if (docs != null) {
                docs.remove(idOf(e.getKey()));
            }
        }
        for (Watch w : new ArrayList<>(watches)) refresh(w, false);
    }

    /** Commits and gives a Task that completes on the main looper. */
    Task<Void> write(List<Op> ops) {
        try {
            commit(ops);
            return result(null);
        } catch (FirebaseFirestoreException e) {
            return failure(e);
        }
    }

    synchronized ListenerRegistration listen(Watch w) {
        watches.add(w);
        refresh(w, true);
        return w;
    }

    private void refresh(final Watch w, boolean initial) {
        final Object state = w.compute();
        if (initial || !state.equals(w.last)) {
            w.last = state;
            post(() -> {
                if (w.active) w.deliver(state);
            });
        }
    }

    /** A snapshot listener: compute() gives the current result, deliver() hands it over. */
    abstract static class Watch implements ListenerRegistration {
        volatile boolean active = true;
        Object last;

        abstract Object compute();

        abstract void deliver(Object state);

        @Override
        public void remove() {
            synchronized (INSTANCE) {
                active = false;
                INSTANCE.watches.remove(this);
            }
        }
    }
}
