package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.firebase_auth_api.fs;

import java.util.ArrayList;

import k5.b_2;

public final class AuthUserCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads fields until the end position, so their order in the parcel does not matter. A
        // field that never appears keeps its null or false default.
        int end = b_2.x(parcel);
        fs userRecord = null;
        ProviderUserInfo primaryInfo = null;
        String appName = null;
        String type = null;
        ArrayList<ProviderUserInfo> userInfos = null;
        ArrayList<String> providerIds = null;
        String version = null;
        Boolean anonymous = null;
        AccountMetadata accountMetadata = null;
        com.google.firebase.auth.x0_2 tokenInfo = null;
        EnrolledFactors enrolledFactors = null;
        boolean newUser = false;
        while (parcel.dataPosition() < end) {
            int header = b_2.q(parcel);
            // These ids must match the numbers in AuthUser.writeToParcel. Reusing or renumbering
            // one would put values into the wrong fields.
            switch (b_2.k(header)) {
                case 1:
                    userRecord = b_2.d(parcel, header, fs.CREATOR);
                    break;
                case 2:
                    primaryInfo = b_2.d(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 3:
                    appName = b_2.e(parcel, header);
                    break;
                case 4:
                    type = b_2.e(parcel, header);
                    break;
                case 5:
                    userInfos = b_2.i(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 6:
                    providerIds = b_2.g(parcel, header);
                    break;
                case 7:
                    version = b_2.e(parcel, header);
                    break;
                case 8:
                    // Stays null when field 8 is absent. C1 then recomputes it on first call.
                    anonymous = b_2.m(parcel, header);
                    break;
                case 9:
                    accountMetadata = b_2.d(parcel, header, AccountMetadata.CREATOR);
                    break;
                case 10:
                    newUser = b_2.l(parcel, header);
                    break;
                case 11:
                    tokenInfo = b_2.d(parcel, header, com.google.firebase.auth.x0_2.CREATOR);
                    break;
                case 12:
                    enrolledFactors = b_2.d(parcel, header, EnrolledFactors.CREATOR);
                    break;
                // Ids other than 1–12 go to the default branch instead of stopping the loop.
                default:
                    b_2.w(parcel, header);
                    break;
            }
        }
        b_2.j(parcel, end);
        // Passes the values straight through. Missing lists or records stay null, and later
        // getters see them as null.
        return new AuthUser(userRecord, primaryInfo, appName, type, userInfos, providerIds, version, anonymous, accountMetadata, newUser, tokenInfo, enrolledFactors);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthUser[size];
    }
}
