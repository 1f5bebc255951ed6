// Stand-in for com.google.firebase.FirebaseException (Firebase is not served here): the base of the
// Firebase exceptions the app catches.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
