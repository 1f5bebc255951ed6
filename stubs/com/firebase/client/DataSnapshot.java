// Stand-in for the legacy com.firebase.client.DataSnapshot: a view of the shared tree's snapshot.
package com.firebase.client;

public class DataSnapshot {
    private final com.google.firebase.database.DataSnapshot snapshot;

    DataSnapshot(com.google.firebase.database.DataSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public <T> T getValue(Class<T> valueType) {
        return snapshot.getValue(valueType);
    }
}
