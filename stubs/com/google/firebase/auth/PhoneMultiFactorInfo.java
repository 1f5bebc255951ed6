// Stand-in for com.google.firebase.auth.PhoneMultiFactorInfo (Firebase is not served here): a phone
// number enrolled as a second factor.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The SDK exposes getDisplayName and getEnrollmentTimestamp; here those two values have no getter
 * and only go through the parcel.
 */
public class PhoneMultiFactorInfo extends MultiFactorInfo {
    public static final Parcelable.Creator<PhoneMultiFactorInfo> CREATOR = new Parcelable.Creator<PhoneMultiFactorInfo>() {
        @Override
        public PhoneMultiFactorInfo createFromParcel(Parcel in) {
            return new PhoneMultiFactorInfo(in.readString(), in.readString(), in.readLong(), in.readString());
        }

        @Override
        public PhoneMultiFactorInfo[] newArray(int size) {
            return new PhoneMultiFactorInfo[size];
        }
    };

    private final String uid;
    private final String displayName;
    private final long enrollmentTimestamp;
    private final String phoneNumber;

    public PhoneMultiFactorInfo(String uid, String displayName, long enrollmentTimestamp, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.enrollmentTimestamp = enrollmentTimestamp;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getFactorId() {
        return "phone";
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uid);
        out.writeString(displayName);
        out.writeLong(enrollmentTimestamp);
        out.writeString(phoneNumber);
    }
}
