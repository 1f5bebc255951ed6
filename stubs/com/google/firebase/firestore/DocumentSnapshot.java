// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Firebase is not served here): an
// immutable copy of one document of the in-memory store (Store) as it was when read.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Objects;

/**
 * Unlike the SDK class, this stub has no getMetadata, getTimestamp, getGeoPoint, getDate or
 * getDocumentReference, and no overloads taking a ServerTimestampBehavior.
 */
public class DocumentSnapshot {
    private final DocumentReference reference;
    final Map<String, Object> data; // null: the document does not exist

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @NonNull
    public String getId() {
        return reference.getId();
    }

    @NonNull
    public DocumentReference getReference() {
        return reference;
    }

    @Nullable
    public Map<String, Object> getData() {
        return data == null ? null : Values.copyMap(data);
    }

    public boolean contains(@NonNull String field) {
        return data != null && Values.has(data, field);
    }

    @Nullable
    public Object get(@NonNull String field) {
        return data == null ? null : Values.copy(Values.get(data, field));
    }

    private <T> T typed(String field, Class<T> type) {
        Object v = get(field);
        if (v != null && !type.isInstance(v)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(v);
    }

    @Nullable
    public String getString(@NonNull String field) {
        return typed(field, String.class);
    }

    @Nullable
    public Long getLong(@NonNull String field) {
        Number n = typed(field, Number.class);
        return n == null ? null : n.longValue();
    }

    @Nullable
    public Double getDouble(@NonNull String field) {
        Number n = typed(field, Number.class);
        return n == null ? null : n.doubleValue();
    }

    @Nullable
    public Boolean getBoolean(@NonNull String field) {
        return typed(field, Boolean.class);
    }

    @Nullable
    public Blob getBlob(@NonNull String field) {
        return typed(field, Blob.class);
    }

    @Nullable
    public <T> T toObject(@NonNull Class<T> valueType) {
        return data == null ? null : Mapper.toObject(data, valueType);
    }

    /**
     * The SDK also compares snapshot metadata (cache and pending-write state); this stub has none,
     * so only reference and data decide equality.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentSnapshot && reference.equals(((DocumentSnapshot) o).reference)
                && Objects.equals(data, ((DocumentSnapshot) o).data);
    }

    @Override
    public int hashCode() {
        return reference.hashCode() * 31 + Objects.hashCode(data);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + reference.getPath() + ", data=" + data + "}";
    }
}
