// Part of the Auth stand-in (Firebase is not served here): the users FirebaseAuth keeps in memory and
// returns from getCurrentUser.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.google.android.gms.internal.firebase_auth_api.fs;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class StandInUser extends FirebaseUser implements FirebaseUserMetadata {
    public static final Parcelable.Creator<StandInUser> CREATOR = new Parcelable.Creator<StandInUser>() {
        @Override
        public StandInUser createFromParcel(Parcel in) {
            // Only the uid travels in the parcel, and the user is looked up again among
            // FirebaseAuth's in-memory users, whereas the SDK's user parcel carries the whole
            // profile.
            return FirebaseAuth.getInstance().userById(in.readString());
        }

        @Override
        public StandInUser[] newArray(int size) {
            return new StandInUser[size];
        }
    };

    private final String uid;
    private final String signInProvider;
    private final long creationTimestamp;
    private long lastSignInTimestamp;
    String email;
    String phoneNumber;
    String displayName;
    Uri photoUrl;
    String password;
    private List<? extends UserInfo> providerData = Collections.singletonList(this);
    private fs tokenResponse;
    private List<MultiFactorInfo> factors = new ArrayList<>();

    StandInUser(String uid, String signInProvider, long creationTimestamp) {
        this.uid = uid;
        this.signInProvider = signInProvider;
        this.creationTimestamp = creationTimestamp;
    }

    /** Records a sign-in and issues a new token response (an unsigned JWT with the usual claims). */
    synchronized void signedIn(long time, String otherToken) {
        lastSignInTimestamp = time;
        try {
            JSONObject claims = new JSONObject().put("sub", uid).put("user_id", uid)
                    .put("auth_time", time / 1000).put("iat", time / 1000).put("exp", time / 1000 + 3600)
                    .put("firebase", new JSONObject().put("sign_in_provider", signInProvider));
            if (email != null) {
                claims.put("email", email);
            }
            if (phoneNumber != null) {
                claims.put("phone_number", phoneNumber);
            }
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            // The token is an unsigned JWT (alg none, empty signature part), while real Firebase
            // ID tokens are signed by Google, so anything that verifies ID tokens will reject it;
            // exp is one hour after sign-in.
            String jwt = Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes("UTF-8"), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes("UTF-8"), flags) + ".";
            tokenResponse = new fs(jwt, otherToken);
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public synchronized String getDisplayName() {
        return displayName;
    }

    @Override
    public synchronized String getEmail() {
        return email;
    }

    @Override
    public synchronized String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public synchronized Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public FirebaseUserMetadata getMetadata() {
        return this;
    }

    @Override
    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    @Override
    public synchronized long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }

    @Override
    public MultiFactor getMultiFactor() {
        return new MultiFactor() {
            @Override
            public List<MultiFactorInfo> getEnrolledFactors() {
                synchronized (StandInUser.this) {
                    return new ArrayList<>(factors);
                }
            }
        };
    }

    @Override
    public String getTenantId() {
        return null;
    }

    @Override
    public boolean isAnonymous() {
        // Always false here, while the SDK gives true for a user who signed in anonymously.
        return false;
    }

    @Override
    public synchronized List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    @Override
    public FirebaseApp E1() {
        return FirebaseApp.getInstance();
    }

    @Override
    public FirebaseUser F1() {
        return this;
    }

    @Override
    public synchronized FirebaseUser G1(List<? extends UserInfo> providerData) {
        this.providerData = new ArrayList<>(providerData);
        return this;
    }

    @Override
    public synchronized fs H1() {
        return tokenResponse;
    }

    @Override
    public synchronized String I1() {
        return tokenResponse == null ? null : tokenResponse.v1();
    }

    @Override
    public synchronized String J1() {
        return tokenResponse == null ? null : tokenResponse.y1();
    }

    @Override
    public synchronized List<String> K1() {
        List<String> ids = new ArrayList<>();
        for (UserInfo info : providerData) {
            if (!"firebase".equals(info.getProviderId())) {
                ids.add(info.getProviderId());
            }
        }
        return ids;
    }

    @Override
    public synchronized void L1(fs tokenResponse) {
        this.tokenResponse = tokenResponse;
    }

    @Override
    public synchronized void M1(List<MultiFactorInfo> factors) {
        this.factors = factors == null ? new ArrayList<MultiFactorInfo>() : new ArrayList<>(factors);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uid);
    }
}
