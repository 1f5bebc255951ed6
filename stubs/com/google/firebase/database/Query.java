// Stand-in for com.google.firebase.database.Query (Firebase is not served here): ordering, range and
// limit over its database's in-process tree (Tree), with value listeners called on the main looper.
package com.google.firebase.database;

import java.util.Map;

public class Query {
    static final int NONE = 0, BY_CHILD = 1, BY_KEY = 2;

    final Tree tree;
    final String path;
    int orderKind = NONE;
    String orderChild;
    boolean hasStart, hasEnd;
    Object startValue, endValue;
    String startKey, endKey;
    int limit;
    boolean limitFirst;

    Query(Tree tree, String path) {
        this.tree = tree;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(tree, path);
        q.orderKind = orderKind;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.startValue = startValue;
        q.endValue = endValue;
        q.startKey = startKey;
        q.endKey = endKey;
        q.limit = limit;
        q.limitFirst = limitFirst;
        return q;
    }

    boolean filtered() {
        return orderKind != NONE || hasStart || hasEnd || limit > 0;
    }

    /** What a child is ordered and ranged by: its key (by key, or no order) or the value at the child path. */
    Object sortValue(String key, Object value) {
        // With no orderBy call, this stub orders and ranges children by key, unlike the real SDK,
        // which orders by priority by default.
        if (orderKind != BY_CHILD) return key;
        Object v = value;
        for (String s : orderChild.split("/")) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        return v instanceof Map ? null : v;
    }

    private int compare(Object sortValue, String key, Object bound, String boundKey) {
        if (orderKind != BY_CHILD) return Tree.KEYS.compare((String) sortValue, (String) bound);
        int c = Tree.compareValues(sortValue, bound);
        return c != 0 || boundKey == null ? c : Tree.KEYS.compare(key, boundKey);
    }

    boolean inRange(Object sortValue, String key) {
        if (hasStart && compare(sortValue, key, startValue, startKey) < 0) return false;
        return !hasEnd || compare(sortValue, key, endValue, endKey) <= 0;
    }

    public Query orderByChild(String path) {
        if (path == null) throw new NullPointerException("Key can't be null");
        if (orderKind != NONE) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        Query q = copy();
        q.orderKind = BY_CHILD;
        // This stub only normalizes the path, while the real SDK rejects child paths such as $key
        // or $value and paths with invalid characters.
        q.orderChild = Tree.normalize(path);
        return q;
    }

    public Query orderByKey() {
        if (orderKind != NONE) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        Query q = copy();
        q.orderKind = BY_KEY;
        return q;
    }

    /**
     * This stub has only the String form, so startKey and endKey are never set. The real Query
     * also takes numbers, booleans and a key tie-breaker.
     */
    public Query startAt(String value) {
        if (hasStart) throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        Query q = copy();
        q.hasStart = true;
        q.startValue = value;
        return q;
    }

    public Query endAt(String value) {
        if (hasEnd) throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        Query q = copy();
        q.hasEnd = true;
        q.endValue = value;
        return q;
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        if (this.limit > 0) throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        Query q = copy();
        q.limit = limit;
        q.limitFirst = true;
        return q;
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        if (this.limit > 0) throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        Query q = copy();
        q.limit = limit;
        q.limitFirst = false;
        return q;
    }

    /** The whole tree is local, so every node is always synced. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.addValueListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        tree.removeValueListener(this, listener);
    }
}
