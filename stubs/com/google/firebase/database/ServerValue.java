// Stand-in for com.google.firebase.database.ServerValue (Firebase is not served here): TIMESTAMP is
// replaced by the current time when a write reaches the in-process tree.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
