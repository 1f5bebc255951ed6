// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase is not served here): every
// database URL is served from one in-process tree (Tree.URLS); the default database (getInstance() with
// no URL) is a database of its own, with its own tree; needs no FirebaseApp.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final String DEFAULT_URL = "default";
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    private final String url;
    private final Tree tree;
    private boolean persistenceEnabled;

    private FirebaseDatabase(String url) {
        this.url = url;
        this.tree = DEFAULT_URL.equals(url) ? new Tree() : Tree.URLS;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(DEFAULT_URL);
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        if (url == null || url.isEmpty()) throw new DatabaseException("Failed to get FirebaseDatabase instance: Specify DatabaseURL within FirebaseApp or from your getInstance() call.");
        FirebaseDatabase db = instances.get(url);
        if (db == null) {
            db = new FirebaseDatabase(url);
            instances.put(url, db);
        }
        return db;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(tree, "");
    }

    public DatabaseReference getReference(String path) {
        Tree.validateRootPath(path);
        return new DatabaseReference(tree, Tree.normalize(path));
    }

    /** The tree lives in memory for the process either way; the setting is kept. */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        // Unlike the SDK, which throws when this is called after the instance has been used, any
        // call is accepted and the flag is only stored.
        persistenceEnabled = isEnabled;
    }
}
