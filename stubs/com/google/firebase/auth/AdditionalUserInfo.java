// Stand-in for com.google.firebase.auth.AdditionalUserInfo (Firebase is not served here): whether the
// sign-in created the account.
package com.google.firebase.auth;

public interface AdditionalUserInfo {
    boolean isNewUser();
}
