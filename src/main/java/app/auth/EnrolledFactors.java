/*
 * Parcels a user's list of phone second factors as a SafeParcelable with a single field, id 1.
 * That field holds a typed list, written and read with the PhoneMultiFactorInfo creator. The
 * constructor turns a null list into an empty one, so a parcel without field 1 and a direct null
 * both give an empty, non-null list.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone numbers an AuthUser has enrolled as second factors.
 */
public final class EnrolledFactors extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EnrolledFactors> CREATOR = new Parcelable.Creator<EnrolledFactors>() {
        @Override
        public EnrolledFactors createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Stays null when field 1 is absent, and the constructor then supplies an empty list.
            List<PhoneMultiFactorInfo> factors = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                if (SafeParcelReader.getFieldId(header) == 1) {
                    factors = SafeParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new EnrolledFactors(factors);
        }

        @Override
        public EnrolledFactors[] newArray(int size) {
            return new EnrolledFactors[size];
        }
    };

    private final List<PhoneMultiFactorInfo> factors;

    /** A null list is kept as an empty one. */
    public EnrolledFactors(List<PhoneMultiFactorInfo> factors) {
        this.factors = factors == null ? new ArrayList<PhoneMultiFactorInfo>() : factors;
    }

    /** The enrolled factors. */
    public List<PhoneMultiFactorInfo> getFactors() {
        // Returns the held list itself, so a caller's changes show in later reads and in what
        // writeToParcel writes.
        return factors;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(out);
        // With false as the last argument a null list would be skipped rather than written, but
        // factors is never null here.
        SafeParcelWriter.writeTypedList(out, 1, factors, false);
        SafeParcelWriter.finishObjectHeader(out, headerStart);
    }
}
