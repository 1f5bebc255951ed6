// Stand-in for com.google.firebase.auth.MultiFactorInfo (Firebase is not served here): one enrolled
// second factor.
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class MultiFactorInfo extends AbstractSafeParcelable {
    public abstract String getUid();

    public abstract String getFactorId();
}
