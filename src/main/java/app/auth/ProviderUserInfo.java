/*
 * Carries one identity provider's profile fields for a user and implements UserInfo on them. The
 * six strings travel through a Parcel as SafeParcelable fields 1 to 6, in the order uid,
 * providerId, displayName, photoUrl, email, phoneNumber. writeToParcel and CREATOR must keep that
 * numbering in step. The photo URL is kept as a string and is parsed into a Uri only when asked
 * for.
 */
package app.auth;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.UserInfo;

/**
 * One provider's view of an AuthUser ("firebase" for the user's own entry).
 */
public final class ProviderUserInfo extends AbstractSafeParcelable implements UserInfo {
    public static final Parcelable.Creator<ProviderUserInfo> CREATOR = new Parcelable.Creator<ProviderUserInfo>() {
        @Override
        public ProviderUserInfo createFromParcel(Parcel parcel) {
            // The returned position marks where this object's fields end in the parcel.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Each field starts null and stays null when the parcel does not carry it.
            String uid = null;
            String providerId = null;
            String displayName = null;
            String photoUrl = null;
            String email = null;
            String phoneNumber = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        uid = SafeParcelReader.createString(parcel, header);
                        break;
                    case 2:
                        providerId = SafeParcelReader.createString(parcel, header);
                        break;
                    case 3:
                        displayName = SafeParcelReader.createString(parcel, header);
                        break;
                    case 4:
                        photoUrl = SafeParcelReader.createString(parcel, header);
                        break;
                    case 5:
                        email = SafeParcelReader.createString(parcel, header);
                        break;
                    case 6:
                        phoneNumber = SafeParcelReader.createString(parcel, header);
                        break;
                    default:
                        // Skipping by the header's size lets a parcel with extra field ids still
                        // be read.
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Fails the read if the loop did not stop exactly at the object's end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ProviderUserInfo(uid, providerId, displayName, photoUrl, email, phoneNumber);
        }

        @Override
        public ProviderUserInfo[] newArray(int size) {
            return new ProviderUserInfo[size];
        }
    };

    private final String uid;
    private final String providerId;
    private final String displayName;
    /**
     * Held as a raw string, and getPhotoUrl parses it again on every call.
     */
    private final String photoUrl;
    private final String email;
    private final String phoneNumber;

    /**
     * The arguments follow the parcel field order, 1 to 6.
     */
    public ProviderUserInfo(String uid, String providerId, String displayName, String photoUrl, String email, String phoneNumber) {
        this.uid = uid;
        this.providerId = providerId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /** Null when no photo URL is set. */
    @Override
    public Uri getPhotoUrl() {
        // TextUtils.isEmpty treats both null and an empty string as no photo, so neither of them
        // reaches Uri.parse.
        return TextUtils.isEmpty(photoUrl) ? null : Uri.parse(photoUrl);
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(out);
        // With the last argument false, a null string is left out of the parcel instead of being
        // written as null. The reader then keeps its null default for that field, so nulls survive
        // the round trip.
        SafeParcelWriter.writeString(out, 1, uid, false);
        SafeParcelWriter.writeString(out, 2, providerId, false);
        SafeParcelWriter.writeString(out, 3, displayName, false);
        SafeParcelWriter.writeString(out, 4, photoUrl, false);
        SafeParcelWriter.writeString(out, 5, email, false);
        SafeParcelWriter.writeString(out, 6, phoneNumber, false);
        SafeParcelWriter.finishObjectHeader(out, headerStart);
    }
}
