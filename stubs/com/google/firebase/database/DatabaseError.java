// Stand-in for com.google.firebase.database.DatabaseError (Firebase is not served here): the in-process
// tree has no security rules or network, so nothing cancels a listener and none is made.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
