// Stand-in for com.google.firebase.firestore.FieldValue (Firebase is not served here): sentinels a
// write resolves against the stored value (Values.resolve).
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public class FieldValue {
    enum Kind { DELETE, SERVER_TIMESTAMP, ARRAY_UNION, ARRAY_REMOVE, INCREMENT }

    final Kind kind;
    final List<Object> elements;
    final Number operand;

    private FieldValue(Kind kind, List<Object> elements, Number operand) {
        this.kind = kind;
        this.elements = elements;
        this.operand = operand;
    }

    /**
     * Each call returns a new object with identity equality, while the SDK returns one shared
     * instance, so two delete() results compare equal there but not here.
     */
    public static FieldValue delete() {
        return new FieldValue(Kind.DELETE, null, null);
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(Kind.SERVER_TIMESTAMP, null, null);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(Kind.ARRAY_UNION, Values.normalizeList(Arrays.asList(elements)), null);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(Kind.ARRAY_REMOVE, Values.normalizeList(Arrays.asList(elements)), null);
    }

    public static FieldValue increment(long l) {
        return new FieldValue(Kind.INCREMENT, null, l);
    }

    public static FieldValue increment(double l) {
        return new FieldValue(Kind.INCREMENT, null, l);
    }
}
