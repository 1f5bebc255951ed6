// Stand-in for com.google.firebase.database.DatabaseReference (Firebase is not served here): a path
// in its database's in-process tree; writes complete their Tasks and listeners on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Unlike the SDK class, this stub has no getParent, getRoot, runTransaction, or setValue overloads
 * taking a priority or a CompletionListener.
 */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];
    private static final Random random = new Random();

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(Tree tree, String path) {
        super(tree, path);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        if (path.isEmpty()) Tree.validateRootPath(pathString);
        else Tree.validatePath(pathString);
        return new DatabaseReference(tree, Tree.join(path, pathString));
    }

    /** A child with a new chronological key (the SDK's push id: time, then random characters). */
    public DatabaseReference push() {
        char[] id = new char[20];
        synchronized (DatabaseReference.class) {
            // This uses the device clock directly, whereas the SDK builds the push id from its
            // estimate of server time, so ids here follow local time.
            long now = System.currentTimeMillis();
            boolean sameTime = now == lastPushTime;
            lastPushTime = now;
            for (int i = 7; i >= 0; i--) {
                id[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) lastRandChars[i] = random.nextInt(64);
            } else {
                int i = 11;
                for (; i >= 0 && lastRandChars[i] == 63; i--) lastRandChars[i] = 0;
                if (i >= 0) lastRandChars[i]++;
            }
            for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandChars[i]);
        }
        return child(new String(id));
    }

    public String getKey() {
        return Tree.key(path);
    }

    public Task<Void> setValue(Object value) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put(path, Tree.toStored(value));
        return tree.write(w, null, this);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return tree.write(Tree.updates(path, update), null, this);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        tree.write(Tree.updates(path, update), listener, this);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }
}
