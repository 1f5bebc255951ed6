// Stand-in for com.google.firebase.firestore.Blob (Firebase is not served here): an immutable
// byte string stored in documents.
package com.google.firebase.firestore;

import java.util.Arrays;

public class Blob implements Comparable<Blob> {
    private final byte[] bytes;

    private Blob(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Blob fromBytes(byte[] bytes) {
        if (bytes == null) throw new NullPointerException("Provided bytes array must not be null.");
        return new Blob(bytes.clone());
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    @Override
    public int compareTo(Blob other) {
        int n = Math.min(bytes.length, other.bytes.length);
        for (int i = 0; i < n; i++) {
            int c = Integer.compare(bytes[i] & 0xff, other.bytes[i] & 0xff);
            if (c != 0) return c;
        }
        return Integer.compare(bytes.length, other.bytes.length);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Blob && Arrays.equals(bytes, ((Blob) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        // This stub shows only the byte count, where the real Blob prints the bytes themselves in
        // hex.
        return "Blob { bytes=" + bytes.length + " }";
    }
}
