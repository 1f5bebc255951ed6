/*
 * Holds one signed-in user for a named FirebaseApp and answers most FirebaseUser getters from
 * primaryInfo, the entry picked out of the provider list. G1 installs that list and rebuilds
 * providerIds, whether it is called from the public constructor or later. userRecord is set
 * through L1 or the parcel constructor, and methods that read it without a null check need it set
 * first. The anonymous flag is cached but worked out again while it is unset or true.
 * writeToParcel stores the twelve fields under ids 1 to 12, and AuthUserCreator reads the same ids
 * back into the package-private constructor.
 */
package app.auth;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.firebase_auth_api.fs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AuthUser extends com.google.firebase.auth.FirebaseUser {
    public static final Parcelable.Creator<AuthUser> CREATOR = new AuthUserCreator();
    private fs userRecord;
    private ProviderUserInfo primaryInfo;
    private final String appName;
    private String type;
    private List<ProviderUserInfo> userInfos;
    private List<String> providerIds;
    private String version;
    private Boolean anonymous;
    private AccountMetadata metadata;
    private boolean newUser;
    private com.google.firebase.auth.x0_2 tokenInfo;
    private EnrolledFactors enrolledFactors;

    /**
     * Called by AuthUserCreator. Every argument is stored as given, so a field absent from the
     * parcel arrives as null, or as false for newUser.
     */
    AuthUser(fs userRecord, ProviderUserInfo primaryInfo, String appName, String type, List<ProviderUserInfo> userInfos, List<String> providerIds, String version, Boolean anonymous, AccountMetadata metadata, boolean newUser, com.google.firebase.auth.x0_2 tokenInfo, EnrolledFactors enrolledFactors) {
        this.userRecord = userRecord;
        this.primaryInfo = primaryInfo;
        this.appName = appName;
        this.type = type;
        this.userInfos = userInfos;
        this.providerIds = providerIds;
        this.version = version;
        this.anonymous = anonymous;
        this.metadata = metadata;
        this.newUser = newUser;
        this.tokenInfo = tokenInfo;
        this.enrolledFactors = enrolledFactors;
    }

    @Override
    public final String getUid() {
        return primaryInfo.getUid();
    }

    @Override
    public final com.google.firebase.FirebaseApp E1() {
        // Only the app name is kept and parcelled. The FirebaseApp is looked up by that name on
        // every call, so an app must still be registered under it.
        return com.google.firebase.FirebaseApp.getInstance(appName);
    }

    @Override
    public final String getTenantId() {
        // The string from userRecord.v1() is parsed as IdTokenClaims, and the tenant is read from
        // the nested "firebase" claim map. A missing record, string, map or tenant key each yields
        // null.
        if (userRecord == null || userRecord.v1() == null) {
            return null;
        }
        Map<String, String> firebaseClaims = (Map<String, String>) IdTokenClaims.parse(userRecord.v1()).getClaims().get("firebase");
        if (firebaseClaims != null) {
            return firebaseClaims.get("tenant");
        }
        return null;
    }

    @Override
    public final boolean isAnonymous() {
        // Cached value is recomputed while it is unset or still true.
        if (anonymous == null || anonymous) {
            fs userRecord = this.userRecord;
            String signInProvider = "";
            if (userRecord != null) {
                signInProvider = IdTokenClaims.parse(userRecord.v1()).getSignInProvider();
            }
            // At most one provider entry and a sign-in provider other than "custom" count as
            // anonymous. For example, two entries give false, and that false is then kept for good
            // because only null or true is recomputed. One entry with provider "custom" also gives
            // false.
            boolean result = userInfos.size() <= 1 && (signInProvider == null || !signInProvider.equals("custom"));
            anonymous = result;
        }
        return anonymous;
    }

    /**
     * Pins the cached flag to false. Because isAnonymous recomputes only null or true, the user
     * then stays non-anonymous.
     */
    public final AuthUser markNotAnonymous() {
        anonymous = Boolean.FALSE;
        return this;
    }

    @Override
    public final com.google.firebase.auth.FirebaseUser F1() {
        markNotAnonymous();
        return this;
    }

    @Override
    public final String getProviderId() {
        return primaryInfo.getProviderId();
    }

    @Override
    public final String getDisplayName() {
        return primaryInfo.getDisplayName();
    }

    @Override
    public final String getEmail() {
        return primaryInfo.getEmail();
    }

    @Override
    public final String J1() {
        // Reads userRecord directly, so L1 or the parcel must already have set it. I1 depends on
        // it the same way.
        return userRecord.y1();
    }

    @Override
    public final String getPhoneNumber() {
        return primaryInfo.getPhoneNumber();
    }

    @Override
    public final Uri getPhotoUrl() {
        return primaryInfo.getPhotoUrl();
    }

    @Override
    public final com.google.firebase.auth.FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    @Override
    public final com.google.firebase.auth.MultiFactor getMultiFactor() {
        return new AuthUserWrapper(this);
    }

    @Override
    public final fs H1() {
        return userRecord;
    }

    @Override
    public final String I1() {
        return userRecord.v1();
    }

    @Override
    public final List<String> K1() {
        return providerIds;
    }

    public final AuthUser setVersion(String version) {
        this.version = version;
        return this;
    }

    @Override
    public final synchronized com.google.firebase.auth.FirebaseUser G1(List userInfos) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(userInfos);
        // Both lists are replaced rather than appended to, so each call restates the providers in
        // full.
        this.userInfos = new ArrayList<>(userInfos.size());
        providerIds = new ArrayList<>(userInfos.size());
        int i;
        for (i = 0; i < userInfos.size(); i++) {
            // Each entry must be a ProviderUserInfo, or a cast below throws ClassCastException.
            com.google.firebase.auth.UserInfo userInfo = (com.google.firebase.auth.UserInfo) userInfos.get(i);
            // The "firebase" entry becomes primaryInfo and is kept out of providerIds, but every
            // entry goes into userInfos. For example, entries firebase, google.com and password
            // give providerIds [google.com, password] and three userInfos.
            if (userInfo.getProviderId().equals("firebase")) {
                primaryInfo = (ProviderUserInfo) userInfo;
            }
            else {
                providerIds.add(userInfo.getProviderId());
            }
            this.userInfos.add((ProviderUserInfo) userInfo);
        }
        // A primaryInfo left from an earlier call is kept when the new list has no "firebase"
        // entry. Only a null primaryInfo is replaced by the first entry, and an empty list then
        // throws IndexOutOfBoundsException.
        if (primaryInfo == null) {
            primaryInfo = (ProviderUserInfo) this.userInfos.get(0);
        }
        return this;
    }

    @Override
    public final void L1(fs userRecord) {
        this.userRecord = com.google.android.gms.common.internal.Preconditions.checkNotNull(userRecord);
    }

    public final void setTokenInfo(com.google.firebase.auth.x0_2 tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    @Override
    public final List<? extends com.google.firebase.auth.UserInfo> getProviderData() {
        return userInfos;
    }

    public final List<ProviderUserInfo> getUserInfos() {
        return userInfos;
    }

    @Override
    public final void M1(List factors) {
        EnrolledFactors enrolledFactors;
        // A null or empty list clears the factors to null. That differs from a list with no PhoneMultiFactorInfo
        // entries, which gives an empty EnrolledFactors.
        if (factors == null || factors.isEmpty()) {
            enrolledFactors = null;
        }
        else {
            List<com.google.firebase.auth.PhoneMultiFactorInfo> factorList = new ArrayList();
            for (com.google.firebase.auth.MultiFactorInfo factor : (List<com.google.firebase.auth.MultiFactorInfo>) factors) {
                // Factors that are not PhoneMultiFactorInfo are dropped silently.
                if (factor instanceof com.google.firebase.auth.PhoneMultiFactorInfo) {
                    factorList.add((com.google.firebase.auth.PhoneMultiFactorInfo) factor);
                }
            }
            enrolledFactors = new EnrolledFactors(factorList);
        }
        this.enrolledFactors = enrolledFactors;
    }

    public final void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public final boolean isNewUser() {
        return newUser;
    }

    public final com.google.firebase.auth.x0_2 getTokenInfo() {
        return tokenInfo;
    }

    public final List<com.google.firebase.auth.PhoneMultiFactorInfo> getEnrolledFactorList() {
        // With no factors stored, a new empty list is returned rather than null.
        if (enrolledFactors != null) {
            return enrolledFactors.getFactors();
        }
        return new ArrayList();
    }

    public final void setMetadata(AccountMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The start offset is kept so that finishObjectHeader can record the object's size once
        // every field is written.
        int headerStart = SafeParcelWriter.beginObjectHeader(out);
        // Field ids 1 to 12 must match the cases in AuthUserCreator. The reader skips ids it does
        // not know, so changing an id loses that field without an error.
        SafeParcelWriter.writeParcelable(out, 1, userRecord, flags, false);
        SafeParcelWriter.writeParcelable(out, 2, primaryInfo, flags, false);
        SafeParcelWriter.writeString(out, 3, appName, false);
        SafeParcelWriter.writeString(out, 4, type, false);
        SafeParcelWriter.writeTypedList(out, 5, userInfos, false);
        SafeParcelWriter.writeStringList(out, 6, providerIds, false);
        SafeParcelWriter.writeString(out, 7, version, false);
        // isAnonymous() is written rather than the raw field, so an unset flag is resolved before it is
        // parcelled.
        SafeParcelWriter.writeBooleanObject(out, 8, Boolean.valueOf(isAnonymous()), false);
        SafeParcelWriter.writeParcelable(out, 9, metadata, flags, false);
        SafeParcelWriter.writeBoolean(out, 10, newUser);
        SafeParcelWriter.writeParcelable(out, 11, tokenInfo, flags, false);
        SafeParcelWriter.writeParcelable(out, 12, enrolledFactors, flags, false);
        SafeParcelWriter.finishObjectHeader(out, headerStart);
    }

    /**
     * Builds a new user for the given app. type and version get fixed values, and G1 installs the
     * provider list and primaryInfo. userRecord, metadata, tokenInfo and enrolledFactors start
     * null until set, and anonymous is worked out on first use.
     */
    public AuthUser(com.google.firebase.FirebaseApp app, List list) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(app);
        appName = app.getName();
        type = "com.google.firebase.auth.internal.DefaultFirebaseUser";
        version = "2";
        G1(list);
    }
}
