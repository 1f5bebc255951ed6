/*
 * Turns a JSON string into a read-only basic-integrity flag and advice string through the static
 * parse method. The private constructor leaves parse as the only way to build one.
 */
package app.auth;

import android.text.TextUtils;

import java.util.Map;

public final class AttestationResult {
    private boolean basicIntegrity;
    private String advice;

    public static AttestationResult parse(String jsonResponse) {
        if (TextUtils.isEmpty(jsonResponse)) {
            return null;
        }
        Map<String, Object> content = JsonParser.parse(jsonResponse);
        try {
            AttestationResult attestationResult = new AttestationResult();
            Boolean basicIntegrity = (Boolean) content.get("basicIntegrity");
            // Missing keys fall back to false and an empty advice. A value of the wrong JSON type
            // throws ClassCastException, so parse returns null, as it does for null or empty
            // input.
            attestationResult.basicIntegrity = basicIntegrity == null ? false : basicIntegrity;
            String advice = (String) content.get("advice");
            attestationResult.advice = advice == null ? "" : advice;
            return attestationResult;
        } catch (ClassCastException e) {
            return null;
        }
    }

    public final String getAdvice() {
        return advice;
    }

    public final boolean isBasicIntegrity() {
        return basicIntegrity;
    }

    private AttestationResult() {
    }
}
