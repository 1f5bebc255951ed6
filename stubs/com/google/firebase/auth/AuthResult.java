// Stand-in for com.google.firebase.auth.AuthResult (Firebase is not served here): the outcome of a
// successful sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();

    AdditionalUserInfo getAdditionalUserInfo();
}
