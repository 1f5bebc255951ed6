/*
 * Adapts an AuthUser to the MultiFactor API by handing back its list of enrolled factors.
 */
package app.auth;

import com.google.firebase.auth.MultiFactor;
import com.google.firebase.auth.MultiFactorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The MultiFactor view of an AuthUser: its enrolled factors, read afresh on each call.
 */
public final class AuthUserWrapper extends MultiFactor {
    private final AuthUser user;

    public AuthUserWrapper(AuthUser user) {
        this.user = user;
    }

    @Override
    public List<MultiFactorInfo> getEnrolledFactors() {
        // Each call copies the factors into a new ArrayList, so a caller can change the result
        // without touching the user's own list.
        return new ArrayList<MultiFactorInfo>(user.getEnrolledFactorList());
    }
}
