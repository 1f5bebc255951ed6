// Part of the Firestore stand-in (Firebase is not served here): how values are stored (normalized
// and copied), ordered and compared as Firestore does, and how writes resolve field paths and
// FieldValue sentinels.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class Values {
    private Values() {
    }

    /** A value as the app passes it -> the stored form (Long, Double, maps, lists; POJOs mapped). */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long
                || v instanceof Double || v instanceof Blob || v instanceof GeoPoint
                || v instanceof DocumentReference || v instanceof FieldValue) {
            return v;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Date) return new Date(((Date) v).getTime());
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) return normalizeMap((Map<?, ?>) v);
        if (v instanceof Collection) return normalizeList((Collection<?>) v);
        if (v.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (v instanceof Number || v instanceof Character) {
            throw new IllegalArgumentException("Unsupported value type: " + v.getClass().getName());
        }
        return Mapper.serialize(v);
    }

    static Map<String, Object> normalizeMap(Map<?, ?> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (!(e.getKey() instanceof String)) {
                throw new IllegalArgumentException("Maps with non-string keys are not supported");
            }
            out.put((String) e.getKey(), normalize(e.getValue()));
        }
        return out;
    }

    static List<Object> normalizeList(Collection<?> list) {
        List<Object> out = new ArrayList<>();
        for (Object o : list) out.add(normalize(o));
        return out;
    }

    /** Deep copy of a stored value (maps and lists are the only mutable ones). */
    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (v instanceof Map) return copyMap((Map<String, Object>) v);
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) out.add(copy(o));
            return out;
        }
        if (v instanceof Date) return new Date(((Date) v).getTime());
        return v;
    }

    static Map<String, Object> copyMap(Map<String, Object> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    // ---- ordering (Firestore's type order, then value) ----

    static int typeOrder(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        if (v instanceof Blob) return 5;
        if (v instanceof DocumentReference) return 6;
        if (v instanceof GeoPoint) return 7;
        if (v instanceof List) return 8;
        return 9;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ta = typeOrder(a), tb = typeOrder(b);
        if (ta != tb) return Integer.compare(ta, tb);
        switch (ta) {
            case 0: return 0;
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                // NaN sorts after every other number here through Double.compare, whereas
                // Firestore orders NaN before all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Date) a).compareTo((Date) b);
            case 4: return ((String) a).compareTo((String) b);
            case 5: return ((Blob) a).compareTo((Blob) b);
            case 6: return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 7: return ((GeoPoint) a).compareTo((GeoPoint) b);
            case 8: {
                List<Object> la = (List<Object>) a, lb = (List<Object>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            default: {
                Map<String, Object> ma = (Map<String, Object>) a, mb = (Map<String, Object>) b;
                List<String> ka = new ArrayList<>(new TreeSet<>(ma.keySet()));
                List<String> kb = new ArrayList<>(new TreeSet<>(mb.keySet()));
                for (int i = 0; i < Math.min(ka.size(), kb.size()); i++) {
                    int c = ka.get(i).compareTo(kb.get(i));
                    if (c == 0) c = compare(ma.get(ka.get(i)), mb.get(kb.get(i)));
                    if (c != 0) return c;
                }
                return Integer.compare(ka.size(), kb.size());
            }
        }
    }

    static boolean listContains(Object list, Object value) {
        if (!(list instanceof List)) return false;
        for (Object o : (List<?>) list) {
            if (compare(o, value) == 0) return true;
        }
        return false;
    }

    // ---- field paths ("a.b.c") ----

    static boolean has(Map<String, Object> data, String path) {
        Object cur = data;
        for (String part : path.split("\\.", -1)) {
            if (!(cur instanceof Map) || !((Map<?, ?>) cur).containsKey(part)) return false;
            cur = ((Map<?, ?>) cur).get(part);
        }
        return true;
    }

    static Object get(Map<String, Object> data, String path) {
        Object cur = data;
        for (String part : path.split("\\.", -1)) {
            if (!(cur instanceof Map)) return null;
            cur = ((Map<?, ?>) cur).get(part);
        }
        return cur;
    }

    /** update(): sets (or deletes) the value at a dotted path, creating maps on the way. */
    @SuppressWarnings("unchecked")
    static void setPath(Map<String, Object> data, String path, Object value) {
        // Empty segments, as in "a..b", become empty keys here, while Firestore rejects such a
        // path with IllegalArgumentException.
        String[] parts = path.split("\\.", -1);
        Map<String, Object> cur = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = cur.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value instanceof FieldValue && ((FieldValue) value).kind == FieldValue.Kind.DELETE) return;
                next = new LinkedHashMap<String, Object>();
                cur.put(parts[i], next);
            }
            cur = (Map<String, Object>) next;
        }
        put(cur, parts[parts.length - 1], value);
    }

    /** set(…, merge) and set(): merges data into target, nested maps field by field. */
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> data) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = e.getValue();
            Object old = target.get(e.getKey());
            if (v instanceof Map && old instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) v);
            } else {
                put(target, e.getKey(), v);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> target, String key, Object v) {
        if (v instanceof FieldValue && ((FieldValue) v).kind == FieldValue.Kind.DELETE) {
            target.remove(key);
        } else if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            merge(m, (Map<String, Object>) v);
            target.put(key, m);
        } else {
            target.put(key, resolve(v, target.get(key)));
        }
    }

    /** The stored result of writing v over old (FieldValue sentinels resolved). */
    static Object resolve(Object v, Object old) {
        if (!(v instanceof FieldValue)) return copy(v);
        FieldValue f = (FieldValue) v;
        switch (f.kind) {
            case SERVER_TIMESTAMP:
                // Resolved at once to the device clock as a Date; Firestore stores the server's
                // commit time and, until then, reads give null by default.
                return new Date();
            case INCREMENT:
                if (!(old instanceof Number)) return f.operand;
                if (old instanceof Long && f.operand instanceof Long) {
                    long a = (Long) old, b = (Long) f.operand, r = a + b;
                    if (((a ^ r) & (b ^ r)) < 0) return r < 0 ? Long.MAX_VALUE : Long.MIN_VALUE;
                    return r;
                }
                return ((Number) old).doubleValue() + f.operand.doubleValue();
            case ARRAY_UNION: {
                List<Object> out = new ArrayList<>();
                if (old instanceof List) out.addAll((List<?>) copy(old));
                for (Object e : f.elements) if (!listContains(out, e)) out.add(copy(e));
                return out;
            }
            case ARRAY_REMOVE: {
                List<Object> out = new ArrayList<>();
                if (old instanceof List) {
                    for (Object e : (List<?>) old) if (!listContains(f.elements, e)) out.add(copy(e));
                }
                return out;
            }
            default:
                return null;
        }
    }
}
