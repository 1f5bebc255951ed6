// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase is not served here): the signed-in user.
// app.auth.AuthUser extends it; E1…M1 are firebase-auth internals without public names, kept as AuthUser names them.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.internal.firebase_auth_api.fs;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.List;

public abstract class FirebaseUser extends AbstractSafeParcelable implements UserInfo {
    @Override
    public abstract String getUid();

    @Override
    public abstract String getProviderId();

    @Override
    public abstract String getDisplayName();

    @Override
    public abstract String getEmail();

    @Override
    public abstract String getPhoneNumber();

    @Override
    public abstract Uri getPhotoUrl();

    public abstract FirebaseUserMetadata getMetadata();

    public abstract MultiFactor getMultiFactor();

    public abstract String getTenantId();

    public abstract boolean isAnonymous();

    public abstract List<? extends UserInfo> getProviderData();

    /** The app the user belongs to. */
    public abstract FirebaseApp E1();

    /** Marks the user as not anonymous. */
    public abstract FirebaseUser F1();

    /** Replaces the provider data. */
    public abstract FirebaseUser G1(List<? extends UserInfo> providerData);

    /** The token response. */
    public abstract fs H1();

    /** The access (ID) token. */
    public abstract String I1();

    /** The token response's other token. */
    public abstract String J1();

    /** The provider ids. */
    public abstract List<String> K1();

    /** Sets the token response. */
    public abstract void L1(fs tokenResponse);

    /** Sets the enrolled second factors. */
    public abstract void M1(List<MultiFactorInfo> factors);

    /** Deletes the account and signs it out when it is the current user. */
    public Task<Void> delete() {
        // Always goes to the default FirebaseAuth, while the real method uses the auth instance of
        // the user's own app.
        return FirebaseAuth.getInstance().deleteUser(getUid());
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        return FirebaseAuth.getInstance().updateProfile(getUid(), request);
    }
}
