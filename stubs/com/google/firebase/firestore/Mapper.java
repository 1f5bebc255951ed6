// Part of the Firestore stand-in (Firebase is not served here): maps the app's model classes to
// document data and back as Firestore's class mapper does (public getters/fields out; setters by
// property name, else fields, in; Long/Integer/Double/String/Boolean/List/Map conversions).
package com.google.firebase.firestore;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Mapper {
    private Mapper() {
    }

    /** "getUser_uid" -> "user_uid", "getURL" -> "url", "isRead" -> "read". */
    private static String propertyName(String methodName) {
        String rest = methodName.startsWith("is") ? methodName.substring(2) : methodName.substring(3);
        char[] chars = rest.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static boolean isGetter(Method m) {
        String n = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getDeclaringClass() == Object.class || m.isBridge()) {
            return false;
        }
        if (n.startsWith("get") && n.length() > 3) return m.getReturnType() != void.class;
        return n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class);
    }

    private static boolean isSetter(Method m) {
        return m.getName().startsWith("set") && m.getName().length() > 3
                && !Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1 && !m.isBridge();
    }

    private static boolean isProperty(Field f) {
        return !Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isSynthetic();
    }

    static Map<String, Object> serialize(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        // Annotations are never read: @PropertyName, @Exclude, @DocumentId and @ServerTimestamp,
        // which the real mapper honours, change neither names nor which properties are written or
        // set.
        for (Method m : bean.getClass().getMethods()) {
            if (!isGetter(m)) continue;
            try {
                m.setAccessible(true); // public getters of a non-public model class
                out.put(propertyName(m.getName()), Values.normalize(m.invoke(bean)));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not serialize object: " + m, e);
            }
        }
        for (Field f : bean.getClass().getFields()) {
            if (!isProperty(f) || out.containsKey(f.getName())) continue;
            try {
                f.setAccessible(true);
                out.put(f.getName(), Values.normalize(f.get(bean)));
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Could not serialize object: " + f, e);
            }
        }
        return out;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> cls) {
        return cls.cast(convert(data, cls, cls.getSimpleName()));
    }

    private static <T> T toBean(Map<String, Object> data, Class<T> cls, String where) {
        if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers())) {
            throw new RuntimeException("Could not deserialize object. Class " + cls.getName() + " is abstract" + at(where));
        }
        T bean;
        try {
            Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            bean = c.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + cls.getName()
                    + " does not define a no-argument constructor." + at(where));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // properties: public getters, setters and fields; private ones are used only for these
        Set<String> known = new HashSet<>();
        for (Method m : cls.getMethods()) {
            if (isGetter(m) || isSetter(m)) known.add(propertyName(m.getName()));
        }
        for (Field f : cls.getFields()) if (isProperty(f)) known.add(f.getName());
        Map<String, Method> setters = new HashMap<>();
        Map<String, Field> fields = new HashMap<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                String p = isSetter(m) ? propertyName(m.getName()) : null;
                if (p != null && known.contains(p) && !setters.containsKey(p)) setters.put(p, m);
            }
            for (Field f : c.getDeclaredFields()) {
                if (isProperty(f) && known.contains(f.getName()) && !fields.containsKey(f.getName())) {
                    fields.put(f.getName(), f);
                }
            }
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String p = e.getKey();
            String here = where + "." + p;
            try {
                Method setter = setters.get(p);
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0], here));
                    continue;
                }
                Field f = fields.get(p);
                if (f != null) {
                    f.setAccessible(true);
                    f.set(bean, convert(e.getValue(), f.getGenericType(), here));
                    continue;
                }
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("Could not set property " + here, ex);
            }
            Log.w("Firestore", "No setter/field for " + p + " found on class " + cls.getName());
        }
        return bean;
    }

    private static String at(String where) {
        return " (found in field '" + where + "')";
    }

    private static RuntimeException fail(Object v, String type, String where) {
        return new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + v.getClass().getName() + " to " + type + at(where));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object v, Type type, String where) {
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (v == null) {
            if (raw.isPrimitive()) {
                if (raw == boolean.class) return false;
                if (raw == char.class) return '\0';
                return convert(0L, raw, where);
            }
            return null;
        }
        if (raw == Object.class) return Values.copy(v);
        if (raw == String.class) {
            if (v instanceof String) return v;
            throw fail(v, "String", where);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (v instanceof Boolean) return v;
            throw fail(v, "boolean", where);
        }
        if (raw == Long.class || raw == long.class) {
            if (v instanceof Long || v instanceof Integer) return ((Number) v).longValue();
            if (v instanceof Double) {
                double d = (Double) v;
                if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) return (long) d;
                throw new RuntimeException("Numeric value out of 64-bit long range" + at(where));
            }
            throw fail(v, "long", where);
        }
        if (raw == Integer.class || raw == int.class) {
            if (v instanceof Number && !(v instanceof Double && Double.isNaN((Double) v))) {
                double d = ((Number) v).doubleValue();
                if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return ((Number) v).intValue();
                throw new RuntimeException("Numeric value out of 32-bit integer range" + at(where));
            }
            throw fail(v, "int", where);
        }
        if (raw == Double.class || raw == double.class) {
            if (v instanceof Number) return ((Number) v).doubleValue();
            throw fail(v, "double", where);
        }
        if (raw == Float.class || raw == float.class) {
            if (v instanceof Number) return ((Number) v).floatValue();
            throw fail(v, "float", where);
        }
        // Only Date values convert here; the real mapper also turns a stored Timestamp into a
        // Date.
        if (raw == Date.class) {
            if (v instanceof Date) return new Date(((Date) v).getTime());
            throw fail(v, "Date", where);
        }
        if (raw == Blob.class || raw == GeoPoint.class || raw == DocumentReference.class) {
            if (raw.isInstance(v)) return v;
            throw fail(v, raw.getSimpleName(), where);
        }
        if (raw.isEnum()) {
            if (v instanceof String) {
                for (Object c : raw.getEnumConstants()) if (((Enum) c).name().equals(v)) return c;
                throw new RuntimeException("Could not find enum value of " + raw.getName() + " for value \"" + v + "\"" + at(where));
            }
            throw fail(v, raw.getName(), where);
        }
        if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
            if (!(v instanceof List)) throw fail(v, "List", where);
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> out = new ArrayList<>();
            int i = 0;
            for (Object o : (List<?>) v) out.add(convert(o, item, where + "[" + i++ + "]"));
            return out;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(v instanceof Map)) throw fail(v, "Map", where);
            // The key type argument is not checked; the real mapper rejects Maps whose keys are
            // not String.
            Type val = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), val, where + "." + e.getKey()));
            }
            return out;
        }
        if (v instanceof Map) return toBean((Map<String, Object>) v, raw, where);
        throw fail(v, raw.getName(), where);
    }
}
