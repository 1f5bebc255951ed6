// Stand-in for com.google.firebase.firestore.SetOptions (Firebase is not served here): merge()
// makes set() merge into the stored document instead of replacing it.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    /**
     * Unlike Firestore, there are no mergeFields variants here.
     */
    public static SetOptions merge() {
        return MERGE;
    }

    boolean isMerge() {
        return this == MERGE;
    }
}
