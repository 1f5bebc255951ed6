// Stand-in for firebase-auth's internal token response, which has no public name; kept under the name
// app.auth.AuthUser gives it: v1() is the ID token (a JWT), y1() the other token string.
package com.google.android.gms.internal.firebase_auth_api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class fs extends AbstractSafeParcelable {
    public static final Parcelable.Creator<fs> CREATOR = new Parcelable.Creator<fs>() {
        @Override
        public fs createFromParcel(Parcel in) {
            return new fs(in.readString(), in.readString());
        }

        @Override
        public fs[] newArray(int size) {
            return new fs[size];
        }
    };

    private final String idToken;
    private final String otherToken;

    public fs(String idToken, String otherToken) {
        this.idToken = idToken;
        this.otherToken = otherToken;
    }

    public String v1() {
        return idToken;
    }

    public String y1() {
        return otherToken;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(idToken);
        out.writeString(otherToken);
    }
}
