// Stand-in for com.google.firebase.database.DataSnapshot (Firebase is not served here): an immutable
// copy of a node (or a query's chosen children, in query order) from the in-process tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike the SDK class, this stub has no getRef, getPriority, hasChildren or getValue taking a
 * GenericTypeIndicator.
 */
public class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return Tree.key(path);
    }

    public Object getValue() {
        return Tree.toPublic(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) CustomClassMapper.convert(Tree.toPublic(value), valueType);
    }

    public DataSnapshot child(String path) {
        Tree.validatePath(path);
        Object v = value;
        String p = Tree.normalize(path);
        if (!p.isEmpty()) {
            for (String s : p.split("/")) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        }
        return new DataSnapshot(Tree.join(this.path, p), v);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.add(new DataSnapshot(Tree.join(path, (String) e.getKey()), e.getValue()));
            }
        }
        return out;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
