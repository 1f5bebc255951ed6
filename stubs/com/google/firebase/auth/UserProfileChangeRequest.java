// Stand-in for com.google.firebase.auth.UserProfileChangeRequest (Firebase is not served here): a
// display name and/or photo to set on the user; unset fields stay as they are.
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {
    private final String displayName;
    private final Uri photoUri;
    final boolean setsDisplayName;
    final boolean setsPhotoUri;

    private UserProfileChangeRequest(Builder builder) {
        displayName = builder.displayName;
        photoUri = builder.photoUri;
        setsDisplayName = builder.setsDisplayName;
        setsPhotoUri = builder.setsPhotoUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public static class Builder {
        private String displayName;
        private Uri photoUri;
        private boolean setsDisplayName;
        private boolean setsPhotoUri;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            setsDisplayName = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            setsPhotoUri = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
