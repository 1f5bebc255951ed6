// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase is not served here): every
// database URL is served from the one in-process tree (Tree); needs no FirebaseApp.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final String DEFAULT_URL = "default";
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    private final String url;
    private boolean persistenceEnabled;

    private FirebaseDatabase(String url) {
        this.url = url;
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
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        Tree.validateRootPath(path);
        return new DatabaseReference(Tree.normalize(path));
    }

    /** The tree lives in memory for the process either way; the setting is kept. */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        persistenceEnabled = isEnabled;
    }
}
