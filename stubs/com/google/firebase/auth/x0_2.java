// Stand-in for firebase-auth's internal OAuth-credential parcelable, which has no public name; kept
// under the name app.auth.AuthUser gives it (field 11 of its parcel). Holds the provider and its token.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class x0_2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<x0_2> CREATOR = new Parcelable.Creator<x0_2>() {
        @Override
        public x0_2 createFromParcel(Parcel in) {
            return new x0_2(in.readString(), in.readString());
        }

        @Override
        public x0_2[] newArray(int size) {
            return new x0_2[size];
        }
    };

    private final String providerId;
    private final String accessToken;

    public x0_2(String providerId, String accessToken) {
        this.providerId = providerId;
        this.accessToken = accessToken;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(providerId);
        out.writeString(accessToken);
    }
}
