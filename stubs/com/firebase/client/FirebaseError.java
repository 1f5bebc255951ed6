// Stand-in for the legacy com.firebase.client.FirebaseError: passed on from a cancelled listener.
package com.firebase.client;

public class FirebaseError {
    private final int code;
    private final String message;

    FirebaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
