// Stand-in for com.google.firebase.FirebaseTooManyRequestsException (Firebase is not served here):
// a request refused because of its rate.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
