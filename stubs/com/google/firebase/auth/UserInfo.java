// Stand-in for com.google.firebase.auth.UserInfo (Firebase is not served here): one provider's view of
// a user (FirebaseUser and app.auth's provider entries implement it).
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();

    String getEmail();

    String getPhoneNumber();
}
