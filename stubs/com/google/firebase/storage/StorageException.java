// Stand-in for com.google.firebase.storage.StorageException (Firebase is not served here): the failures
// of the local file store, with the real error codes.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    /**
     * Only two codes, where the real class also has not-authorized, quota, retry-limit, canceled
     * and other codes.
     */
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;

    private StorageException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    static StorageException notFound() {
        return new StorageException(ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
    }

    static StorageException from(Exception e) {
        if (e instanceof StorageException) {
            return (StorageException) e;
        }
        return new StorageException(ERROR_UNKNOWN, "An unknown error occurred: " + e.getMessage(), e);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
