// Stand-in for com.google.firebase.auth.MultiFactor (Firebase is not served here): a user's enrolled
// second factors.
package com.google.firebase.auth;

import java.util.List;

public abstract class MultiFactor {
    public abstract List<MultiFactorInfo> getEnrolledFactors();
}
