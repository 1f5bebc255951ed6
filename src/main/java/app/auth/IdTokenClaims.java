/*
 * Decodes the payload of a JWT into a map of claims and reads the sign-in provider from the nested
 * firebase claim. parse never throws for malformed input and falls back to an empty claim map.
 */
package app.auth;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The claims of an ID token (a JWT): its middle, base64url-encoded part read as JSON. The token
 * is not verified.
 */
final class IdTokenClaims {
    private final Map<String, Object> claims;

    private IdTokenClaims(Map<String, Object> claims) {
        this.claims = claims;
    }

    /**
     * A token that is not three dot-separated parts, or whose payload does not decode, gives no
     * claims.
     */
    static IdTokenClaims parse(String jwt) {
        // The -1 limit keeps trailing empty parts, so "h.p.s" gives three parts but "h.p.s." gives
        // four and is rejected; a null token gives zero parts.
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.", -1);
        if (parts.length != 3) {
            return new IdTokenClaims(new HashMap<String, Object>());
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new IdTokenClaims(JsonParser.parse(new String(payload, Charset.forName("UTF-8"))));
        } catch (IllegalArgumentException e) {
            return new IdTokenClaims(new HashMap<String, Object>());
        }
    }

    /** All claims. */
    Map<String, Object> getClaims() {
        return claims;
    }

    /** The sign-in provider (claim firebase.sign_in_provider), or null. */
    String getSignInProvider() {
        Object firebase = claims.get("firebase");
        if (firebase instanceof Map) {
            // The firebase claim arrives as a Map because JsonParser turns nested objects into
            // maps.
            Object provider = ((Map<?, ?>) firebase).get("sign_in_provider");
            if (provider instanceof String) {
                return (String) provider;
            }
        }
        return null;
    }
}
