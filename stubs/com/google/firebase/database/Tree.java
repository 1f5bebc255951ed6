// Stand-in for the Firebase Realtime Database (not served here): an in-process tree of values (one behind
// every database URL, one for the default database), its value listeners, and the SDK's ordering and
// write rules.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Tree {
    /** The tree behind every database URL; the default database (no URL) has a tree of its own. */
    static final Tree URLS = new Tree();

    Tree() {}

    /** Keys that read as 32-bit integers come first, numerically; then the rest, lexicographically. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static final Object LOCK = new Object();
    /** Stored values: TreeMap (children), Boolean, Long, Double, String. */
    private final TreeMap<String, Object> root = new TreeMap<>(KEYS);
    private static final TreeMap<String, Object> info = new TreeMap<>(KEYS);
    private final List<Registration> registrations = new ArrayList<>();
    /** OnDisconnect writes: the server runs them when this client's connection drops, which never happens in-process. */
    static final List<Map<String, Object>> onDisconnect = new ArrayList<>();

    static {
        // Connected is always true and the offset is always zero here, because nothing ever
        // disconnects. In the real SDK, the .info values change with the connection.
        info.put("connected", Boolean.TRUE);
        info.put("serverTimeOffset", 0L);
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]*)") || k.length() > 11) return null;
        long v = Long.parseLong(k);
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? null : (int) v;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---- paths ----

    static String join(String path, String child) {
        String c = normalize(child);
        if (path.isEmpty()) return c;
        return c.isEmpty() ? path : path + "/" + c;
    }

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return sb.toString();
    }

    static void validatePath(String path) {
        if (path.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + path
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
    }

    /** Below the root, paths may also start with .info (the connection state). */
    static void validateRootPath(String path) {
        String p = normalize(path);
        if (p.equals(".info")) return;
        validatePath(p.startsWith(".info/") ? p.substring(6) : p);
    }

    /** updateChildren: each key is a path below path; values are converted as by setValue. */
    static Map<String, Object> updates(String path, Map<String, Object> update) {
        Map<String, Object> w = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            validatePath(e.getKey());
            w.put(join(path, e.getKey()), toStored(e.getValue()));
        }
        return w;
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean overlaps(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    // ---- reads ----

    /** The stored value at path (shared, not copied); null when absent. */
    private Object at(String path) {
        Object node = root;
        if (path.equals(".info") || path.startsWith(".info/")) {
            node = info;
            path = normalize(path.substring(5));
        }
        if (path.isEmpty()) return ((Map<?, ?>) node).isEmpty() ? null : node;
        for (String s : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    /** What a query sees now: a copy of the node, or its chosen children in query order. */
    Object result(Query q) {
        synchronized (LOCK) {
            Object node = at(q.path);
            if (!q.filtered() || !(node instanceof Map)) return q.filtered() && node != null ? null : copy(node);
            List<Map.Entry<String, Object>> items = new ArrayList<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                String k = (String) e.getKey();
                Object v = e.getValue();
                Object sortValue = q.sortValue(k, v);
                if (q.inRange(sortValue, k)) items.add(new java.util.AbstractMap.SimpleEntry<>(k, v));
            }
            items.sort((x, y) -> {
                int c = q.orderKind != Query.BY_CHILD ? 0 : compareValues(q.sortValue(x.getKey(), x.getValue()), q.sortValue(y.getKey(), y.getValue()));
                return c != 0 ? c : KEYS.compare(x.getKey(), y.getKey());
            });
            if (q.limit > 0 && items.size() > q.limit) {
                items = q.limitFirst ? items.subList(0, q.limit) : items.subList(items.size() - q.limit, items.size());
            }
            if (items.isEmpty()) return null;
            LinkedHashMap<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : items) out.put(e.getKey(), copy(e.getValue()));
            return out;
        }
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    /** null < false < true < numbers < strings < objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((String) a).compareTo((String) b);
            default: return 0;
        }
    }

    // ---- listeners ----

    void addValueListener(Query q, ValueEventListener l, boolean once) {
        Registration r = new Registration(q, l);
        synchronized (LOCK) {
            r.last = result(q);
            if (!once) registrations.add(r);
            deliver(r, r.last, q.path);
        }
    }

    void removeValueListener(Query q, ValueEventListener l) {
        synchronized (LOCK) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                if (r.listener == l && r.query.path.equals(q.path)) {
                    r.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    private static void deliver(Registration r, Object value, String path) {
        DataSnapshot snapshot = new DataSnapshot(path, value);
        post(() -> {
            // Listeners here only ever receive onDataChange, because nothing in this tree calls
            // onCancelled. The real SDK calls onCancelled when a read is denied.
            if (r.active) r.listener.onDataChange(snapshot);
        });
    }

    // ---- writes ----

    /** Writes each path -> value (already converted; null removes) at once, then tells the listeners. */
    Task<Void> write(Map<String, Object> writes, DatabaseReference.CompletionListener done, DatabaseReference ref) {
        synchronized (LOCK) {
            for (Map.Entry<String, Object> w : writes.entrySet()) put(w.getKey(), w.getValue());
            for (Registration r : registrations) {
                boolean touched = false;
                for (String p : writes.keySet()) touched |= overlaps(r.query.path, p);
                if (!touched) continue;
                Object now = result(r.query);
                if (now == null ? r.last == null : now.equals(r.last)) continue;
                r.last = now;
                deliver(r, now, r.query.path);
            }
        }
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        // Every write succeeds here, with no security rules and no server acknowledgement, whereas
        // the real task can fail with a permission error.
        post(() -> {
            tcs.setResult(null);
            if (done != null) done.onComplete(null, ref);
        });
        return tcs.getTask();
    }

    @SuppressWarnings("unchecked")
    private void put(String path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        String[] parts = path.split("/");
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            chain.add(node);
            Object next = node.get(parts[i]);
            if (!(next instanceof TreeMap)) {
                if (value == null) return;
                next = new TreeMap<String, Object>(KEYS);
                node.put(parts[i], next);
            }
            node = (TreeMap<String, Object>) next;
        }
        if (value == null) node.remove(parts[parts.length - 1]);
        else node.put(parts[parts.length - 1], value);
        // a node left without children is gone, as on the server
        for (int i = parts.length - 2; i >= 0 && node.isEmpty(); i--) {
            chain.get(i).remove(parts[i]);
            node = chain.get(i);
        }
    }

    /** The SDK's write conversion: POJOs through their getters, lists as index maps, ServerValue resolved. */
    static Object toStored(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        // This stub recognises only this exact map instance. An equal map built elsewhere reaches
        // the key check below and fails on '.sv', which the real SDK accepts as a server value.
        if (v == ServerValue.TIMESTAMP) return System.currentTimeMillis();
        if (v.getClass().isArray()) throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        Map<?, ?> map;
        if (v instanceof Map) {
            map = (Map<?, ?>) v;
        } else if (v instanceof Collection) {
            Map<String, Object> m = new LinkedHashMap<>();
            int i = 0;
            for (Object o : (Collection<?>) v) m.put(String.valueOf(i++), o);
            map = m;
        } else {
            map = CustomClassMapper.toMap(v);
        }
        TreeMap<String, Object> out = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (!(e.getKey() instanceof String)) throw new DatabaseException("Only Strings are supported as keys in Maps");
            String k = (String) e.getKey();
            // This stub refuses every dotted key, including .value and .priority, which the real
            // SDK accepts as keys in written maps.
            if (k.isEmpty() || k.matches(".*[.#$/\\[\\]].*")) throw new DatabaseException("Invalid key: " + k + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
            Object c = toStored(e.getValue());
            if (c != null) out.put(k, c);
        }
        return out.isEmpty() ? null : out;
    }

    /** getValue(): maps as HashMaps, array-like maps (mostly the keys 0..n) as Lists. */
    static Object toPublic(Object v) {
        if (!(v instanceof Map)) return v;
        Map<?, ?> m = (Map<?, ?>) v;
        int max = -1;
        boolean indices = true;
        for (Object k : m.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) { indices = false; break; }
            max = Math.max(max, i);
        }
        if (indices && max < 2 * m.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPublic(m.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toPublic(e.getValue()));
        return out;
    }
}
