// Stand-in for com.google.firebase.database.DatabaseException (Firebase is not served here): invalid
// paths, keys and values, and failed class mapping.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
