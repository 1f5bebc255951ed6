// Stand-in for com.google.firebase.storage.StorageMetadata (Firebase is not served here): what the local
// file store knows of an object.
package com.google.firebase.storage;

/**
 * Only type and size, unlike the fuller real metadata.
 */
public class StorageMetadata {
    private final String contentType;
    private final long sizeBytes;

    StorageMetadata(String contentType, long sizeBytes) {
        this.contentType = contentType;
        this.sizeBytes = sizeBytes;
    }

    public String getContentType() {
        return contentType;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
