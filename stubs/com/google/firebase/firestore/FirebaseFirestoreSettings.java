// Stand-in for com.google.firebase.firestore.FirebaseFirestoreSettings (Firebase is not served
// here): the cache size setting; the in-memory store keeps everything anyway.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public final class FirebaseFirestoreSettings {
    public static final long CACHE_SIZE_UNLIMITED = -1;

    /**
     * Only the cache size is kept. The real settings also hold host and SSL options, and its
     * equals compares those too.
     */
    private final long cacheSizeBytes;

    private FirebaseFirestoreSettings(long cacheSizeBytes) {
        this.cacheSizeBytes = cacheSizeBytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FirebaseFirestoreSettings && cacheSizeBytes == ((FirebaseFirestoreSettings) o).cacheSizeBytes;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(cacheSizeBytes);
    }

    public static final class Builder {
        private long cacheSizeBytes = 100 * 1024 * 1024;

        @NonNull
        public Builder setCacheSizeBytes(long value) {
            if (value != CACHE_SIZE_UNLIMITED && value < 1024 * 1024) {
                throw new IllegalArgumentException("Cache size must be set to at least 1048576 bytes");
            }
            cacheSizeBytes = value;
            return this;
        }

        @NonNull
        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(cacheSizeBytes);
        }
    }
}
