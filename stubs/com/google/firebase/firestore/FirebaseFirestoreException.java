// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (Firebase is not served
// here): the failure of a Firestore operation, with its code.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * The real enum has many more codes, such as UNAVAILABLE.
     */
    public enum Code { NOT_FOUND, INVALID_ARGUMENT, FAILED_PRECONDITION }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
