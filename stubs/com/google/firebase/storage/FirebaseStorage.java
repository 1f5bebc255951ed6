// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase is not served here): every bucket is
// served from the one local file store (StandInStore).
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() {
        return getInstance("gs://default-bucket");
    }

    public static FirebaseStorage getInstance(String url) {
        synchronized (INSTANCES) {
            FirebaseStorage storage = INSTANCES.get(url);
            if (storage == null) {
                storage = new FirebaseStorage();
                INSTANCES.put(url, storage);
            }
            return storage;
        }
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Takes gs:// URLs and the download URLs this store issued. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        String path = StandInStore.pathFromUrl(fullUrl);
        if (path == null) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        return new StorageReference(this, path);
    }
}
