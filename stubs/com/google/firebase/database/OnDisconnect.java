// Stand-in for com.google.firebase.database.OnDisconnect (Firebase is not served here): writes the
// server would make when this client drops; the in-process tree never drops, so they are only kept.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.LinkedHashMap;
import java.util.Map;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    private Task<Void> register(Map<String, Object> writes) {
        synchronized (Tree.onDisconnect) {
            Tree.onDisconnect.add(writes);
        }
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        Tree.post(() -> tcs.setResult(null));
        return tcs.getTask();
    }

    public Task<Void> setValue(Object value) {
        Map<String, Object> w = new LinkedHashMap<>();
        // Unlike the real SDK, this stub keeps the value unconverted and unvalidated, and never
        // applies the write to any tree.
        w.put(ref.path, value);
        return register(w);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> w = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) w.put(Tree.join(ref.path, e.getKey()), e.getValue());
        return register(w);
    }
}
