/*
 * Holds an account's last sign-in and creation times and carries them across a Parcel as a
 * SafeParcelable. writeToParcel writes field 1 (last sign-in) and field 2 (creation) inside an
 * object header, and CREATOR reads the same ids back into the constructor, so the two sides must
 * keep the same numbering. Instances are immutable and expose the values only through the
 * FirebaseUserMetadata getters.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.FirebaseUserMetadata;

/**
 * An AuthUser's account times, in milliseconds since the epoch.
 */
public final class AccountMetadata extends AbstractSafeParcelable implements FirebaseUserMetadata {
    public static final Parcelable.Creator<AccountMetadata> CREATOR = new Parcelable.Creator<AccountMetadata>() {
        @Override
        public AccountMetadata createFromParcel(Parcel parcel) {
            // validateObjectHeader returns the parcel position where this object's data ends, and
            // the loop reads field headers until it reaches that point.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // A field missing from the parcel leaves its time at 0.
            long lastSignInTimestamp = 0L;
            long creationTimestamp = 0L;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        lastSignInTimestamp = SafeParcelReader.readLong(parcel, header);
                        break;
                    case 2:
                        creationTimestamp = SafeParcelReader.readLong(parcel, header);
                        break;
                    default:
                        // Unknown ids are skipped by their recorded size, so a parcel that carries
                        // extra fields can still be read.
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Fails the read unless the loop stopped exactly at the object's end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new AccountMetadata(lastSignInTimestamp, creationTimestamp);
        }

        @Override
        public AccountMetadata[] newArray(int size) {
            return new AccountMetadata[size];
        }
    };

    private final long lastSignInTimestamp;
    private final long creationTimestamp;

    /**
     * The argument order is last sign-in first, then creation, which matches field ids 1 and 2.
     */
    public AccountMetadata(long lastSignInTimestamp, long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }

    @Override
    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    @Override
    public long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeLong(out, 1, lastSignInTimestamp);
        SafeParcelWriter.writeLong(out, 2, creationTimestamp);
        SafeParcelWriter.finishObjectHeader(out, headerStart);
    }
}
