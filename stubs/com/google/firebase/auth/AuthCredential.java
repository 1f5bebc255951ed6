// Stand-in for com.google.firebase.auth.AuthCredential (Firebase is not served here): what
// FirebaseAuth.signInWithCredential takes.
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String getProvider();
}
