/*
 * Rebuilds an AuthUser from the SafeParcel that AuthUser.writeToParcel writes. createFromParcel
 * walks tagged fields up to the object's end offset and matches each id to one constructor
 * argument. It then passes all twelve values to the package-private AuthUser constructor. newArray
 * supplies typed arrays to the Parcelable machinery.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.firebase_auth_api.fs;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AuthUserCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the offset where this object ends, and fields are read only
        // up to that point.
        int end = SafeParcelReader.validateObjectHeader(parcel);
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
        // Each local keeps its default when its id never appears, so a partial parcel still builds
        // a user with those fields null or false.
        boolean newUser = false;
        // Ids may arrive in any order, and a repeated id overwrites the value read before it.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    userRecord = SafeParcelReader.createParcelable(parcel, header, fs.CREATOR);
                    break;
                case 2:
                    primaryInfo = SafeParcelReader.createParcelable(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 3:
                    appName = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    type = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    userInfos = SafeParcelReader.createTypedList(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 6:
                    providerIds = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 7:
                    version = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    // Stays null when field 8 is absent. isAnonymous then recomputes it on first call.
                    anonymous = SafeParcelReader.readBooleanObject(parcel, header);
                    break;
                case 9:
                    accountMetadata = SafeParcelReader.createParcelable(parcel, header, AccountMetadata.CREATOR);
                    break;
                case 10:
                    newUser = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    tokenInfo = SafeParcelReader.createParcelable(parcel, header, com.google.firebase.auth.x0_2.CREATOR);
                    break;
                case 12:
                    enrolledFactors = SafeParcelReader.createParcelable(parcel, header, EnrolledFactors.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped by their recorded size, so a parcel carrying extra
                    // fields still reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws unless reading ended exactly on the end offset, which catches a field size that
        // disagrees with the data.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments must follow the AuthUser constructor's order. appName, type and version share
        // a type, so swapping them would still compile.
        return new AuthUser(userRecord, primaryInfo, appName, type, userInfos, providerIds, version, anonymous, accountMetadata, newUser, tokenInfo, enrolledFactors);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthUser[size];
    }
}
