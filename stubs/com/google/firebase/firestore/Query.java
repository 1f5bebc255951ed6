// Stand-in for com.google.firebase.firestore.Query (Firebase is not served here): filters, orders,
// cursors and limits evaluated over a collection of the in-memory store (Store), as Firestore
// evaluates them.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private enum Op { EQ, NE, LT, LE, GT, GE, ARRAY_CONTAINS, ARRAY_CONTAINS_ANY, IN }

    private static final class Filter {
        final String field;
        final Op op;
        final Object value;

        Filter(String field, Op op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean matches(Map<String, Object> data) {
            if (!Values.has(data, field)) return false;
            Object v = Values.get(data, field);
            switch (op) {
                case EQ: return Values.compare(v, value) == 0;
                case NE: return v != null && Values.compare(v, value) != 0;
                case ARRAY_CONTAINS: return Values.listContains(v, value);
                case ARRAY_CONTAINS_ANY:
                    for (Object o : (List<?>) value) if (Values.listContains(v, o)) return true;
                    return false;
                case IN: return Values.listContains(value, v);
                default:
                    if (Values.typeOrder(v) != Values.typeOrder(value)) return false;
                    int c = Values.compare(v, value);
                    return op == Op.LT ? c < 0 : op == Op.LE ? c <= 0 : op == Op.GT ? c > 0 : c >= 0;
            }
        }

        boolean inequality() {
            return op == Op.NE || op == Op.LT || op == Op.LE || op == Op.GT || op == Op.GE;
        }
    }

    private static final class Order {
        final String field; // null: the document id
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit;
    private final List<Object> start; // cursor values, the last one may be a document id
    private final boolean startInclusive;
    private final List<Object> end; // endAt cursor values, inclusive

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.emptyList(), Collections.emptyList(), -1, null, false, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters, List<Order> orders,
                  long limit, List<Object> start, boolean startInclusive, List<Object> end) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.start = start;
        this.startInclusive = startInclusive;
        this.end = end;
    }

    private Query where(String field, Op op, Object value) {
        // Null values are not rejected here; the real Query throws for null with range,
        // array-contains and in filters.
        if (field == null || field.isEmpty()) throw new IllegalArgumentException("Invalid field path");
        // The message names the enum constant, such as IN, where the real one names the operator,
        // such as 'in'. The real Query also caps how many elements the list may hold.
        if ((op == Op.IN || op == Op.ARRAY_CONTAINS_ANY) && (!(value instanceof List) || ((List<?>) value).isEmpty())) {
            throw new IllegalArgumentException("Invalid Query. A non-empty array is required for '" + op + "' filters.");
        }
        List<Filter> f = new ArrayList<>(filters);
        f.add(new Filter(field, op, Values.normalize(value)));
        return new Query(firestore, collectionPath, f, orders, limit, start, startInclusive, end);
    }

    @NonNull
    public Query whereEqualTo(@NonNull String field, Object value) {
        return where(field, Op.EQ, value);
    }

    @NonNull
    public Query whereNotEqualTo(@NonNull String field, Object value) {
        return where(field, Op.NE, value);
    }

    @NonNull
    public Query whereLessThan(@NonNull String field, @NonNull Object value) {
        return where(field, Op.LT, value);
    }

    @NonNull
    public Query whereLessThanOrEqualTo(@NonNull String field, @NonNull Object value) {
        return where(field, Op.LE, value);
    }

    @NonNull
    public Query whereGreaterThan(@NonNull String field, @NonNull Object value) {
        return where(field, Op.GT, value);
    }

    @NonNull
    public Query whereGreaterThanOrEqualTo(@NonNull String field, @NonNull Object value) {
        return where(field, Op.GE, value);
    }

    @NonNull
    public Query whereArrayContains(@NonNull String field, @NonNull Object value) {
        return where(field, Op.ARRAY_CONTAINS, value);
    }

    @NonNull
    public Query whereArrayContainsAny(@NonNull String field, @NonNull List<?> values) {
        return where(field, Op.ARRAY_CONTAINS_ANY, values);
    }

    @NonNull
    public Query whereIn(@NonNull String field, @NonNull List<?> values) {
        return where(field, Op.IN, values);
    }

    @NonNull
    public Query orderBy(@NonNull String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    @NonNull
    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        // Nothing is checked here. The real orderBy rejects an empty field path, and it throws if
        // startAt() or startAfter() was already called.
        List<Order> o = new ArrayList<>(orders);
        o.add(new Order(field, direction));
        return new Query(firestore, collectionPath, filters, o, limit, start, startInclusive, end);
    }

    @NonNull
    public Query limit(long limit) {
        if (limit <= 0) throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        return new Query(firestore, collectionPath, filters, orders, limit, start, startInclusive, end);
    }

    @NonNull
    public Query startAt(Object... fieldValues) {
        return cursor(Values.normalizeList(Arrays.asList(fieldValues)), true);
    }

    @NonNull
    public Query startAt(@NonNull DocumentSnapshot snapshot) {
        return cursor(cursorOf(snapshot), true);
    }

    @NonNull
    public Query startAfter(Object... fieldValues) {
        return cursor(Values.normalizeList(Arrays.asList(fieldValues)), false);
    }

    @NonNull
    public Query startAfter(@NonNull DocumentSnapshot snapshot) {
        return cursor(cursorOf(snapshot), false);
    }

    @NonNull
    public Query endAt(Object... fieldValues) {
        // Unlike startAt, the number of values is not checked against the orderings. The real
        // endAt throws when it gets more values than there are orderBy clauses.
        return new Query(firestore, collectionPath, filters, orders, limit, start, startInclusive,
                Values.normalizeList(Arrays.asList(fieldValues)));
    }

    private Query cursor(List<Object> values, boolean inclusive) {
        if (values.size() > orderings().size()) {
            // This message always names startAt(), also when startAfter() was called; the real
            // message names the method that was called.
            throw new IllegalArgumentException("Too many arguments provided to startAt(). The number of arguments must be less than or equal to the number of orderBy() clauses.");
        }
        return new Query(firestore, collectionPath, filters, orders, limit, values, inclusive, end);
    }

    private List<Object> cursorOf(DocumentSnapshot snapshot) {
        if (!snapshot.exists()) throw new IllegalArgumentException("Can't use a DocumentSnapshot for a document that doesn't exist.");
        List<Object> values = new ArrayList<>();
        for (Order o : orderings()) values.add(o.field == null ? snapshot.getId() : Values.get(snapshot.data, o.field));
        return values;
    }

    /** The explicit orders, the first inequality field when there are none, then the document id. */
    private List<Order> orderings() {
        List<Order> all = new ArrayList<>(orders);
        if (all.isEmpty()) {
            for (Filter f : filters) {
                if (f.inequality()) {
                    all.add(new Order(f.field, Direction.ASCENDING));
                    break;
                }
            }
        }
        all.add(new Order(null, all.isEmpty() ? Direction.ASCENDING : all.get(all.size() - 1).direction));
        return all;
    }

    private static int compareBy(List<Order> orderings, List<Object> a, List<Object> b) {
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
            int c = Values.compare(a.get(i), b.get(i));
            if (orderings.get(i).direction == Direction.DESCENDING) c = -c;
            if (c != 0) return c;
        }
        return 0;
    }

    /** Runs the query over the store now. */
    QuerySnapshot evaluate() {
        final List<Order> orderings = orderings();
        List<Object[]> rows = new ArrayList<>(); // {id, data, sort key}
        docs:
        for (Map.Entry<String, Map<String, Object>> e : Store.INSTANCE.readCollection(collectionPath).entrySet()) {
            Map<String, Object> data = e.getValue();
            for (Filter f : filters) if (!f.matches(data)) continue docs;
            List<Object> key = new ArrayList<>();
            for (Order o : orderings) {
                if (o.field != null && !Values.has(data, o.field)) continue docs;
                key.add(o.field == null ? e.getKey() : Values.get(data, o.field));
            }
            if (start != null) {
                int c = compareBy(orderings, key, start);
                if (c < 0 || (c == 0 && !startInclusive)) continue;
            }
            if (end != null && compareBy(orderings, key, end) > 0) continue;
            rows.add(new Object[] {e.getKey(), data, key});
        }
        rows.sort((x, y) -> {
            @SuppressWarnings("unchecked") List<Object> kx = (List<Object>) x[2], ky = (List<Object>) y[2];
            return compareBy(orderings, kx, ky);
        });
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (Object[] row : rows) {
            if (limit >= 0 && docs.size() >= limit) break;
            @SuppressWarnings("unchecked") Map<String, Object> data = (Map<String, Object>) row[1];
            docs.add(new QueryDocumentSnapshot(new DocumentReference(firestore, collectionPath + "/" + row[0]), data));
        }
        return new QuerySnapshot(docs);
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        return Store.result(evaluate());
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull final EventListener<QuerySnapshot> listener) {
        return Store.INSTANCE.listen(new Store.Watch() {
            @Override
            Object compute() {
                return evaluate();
            }

            @Override
            void deliver(Object state) {
                listener.onEvent((QuerySnapshot) state, null);
            }
        });
    }
}
