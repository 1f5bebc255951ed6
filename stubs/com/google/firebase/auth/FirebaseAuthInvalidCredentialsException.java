// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException (Firebase is not served
// here): a wrong code, password or malformed phone number.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
