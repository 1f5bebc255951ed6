// Stand-in for com.google.firebase.functions.FirebaseFunctionsException (Firebase is not served here):
// a callable's failure with its code and details.
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {
    /**
     * Only five codes, where the real Code enum also has OK, CANCELLED, PERMISSION_DENIED,
     * UNAVAILABLE and others.
     */
    public enum Code {
        INVALID_ARGUMENT, NOT_FOUND, ALREADY_EXISTS, UNAUTHENTICATED, INTERNAL
    }

    private final Code code;
    private final Object details;

    public FirebaseFunctionsException(String message, Code code, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public Code getCode() {
        return code;
    }

    public Object getDetails() {
        return details;
    }
}
