// Stand-in for the Realtime Database's class mapper (Firebase is not served here): POJOs to maps through
// their getters and public fields, and values back into classes through setters or fields.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CustomClassMapper {
    private CustomClassMapper() {}

    /** getFoo / isFoo / setFoo -> foo (the leading capitals lower-cased, as the SDK does). */
    private static String propertyName(String methodName, int prefix) {
        char[] c = methodName.substring(prefix).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    private static boolean isGetter(Method m) {
        String n = m.getName();
        return m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())
                && m.getParameterTypes().length == 0 && m.getReturnType() != void.class
                && ((n.startsWith("get") && n.length() > 3) || (n.startsWith("is") && n.length() > 2));
    }

    /** Serialising a bean: public getters, then public fields not already covered. */
    static Map<String, Object> toMap(Object bean) {
        // Annotations such as @Exclude and @PropertyName are not read here, unlike the SDK's
        // mapper, so an excluded getter is still written and a renamed property is written under
        // its Java name.
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                if (!isGetter(m)) continue;
                String name = propertyName(m.getName(), m.getName().startsWith("get") ? 3 : 2);
                m.setAccessible(true);
                out.put(name, m.invoke(bean));
            }
            for (Field f : bean.getClass().getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || out.containsKey(f.getName())) continue;
                f.setAccessible(true);
                out.put(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to serialize " + bean.getClass().getName() + ": " + e);
        }
        return out;
    }

    /** getValue(Class): value is in getValue() form (HashMap / List / Long / Double / String / Boolean). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type) {
        if (value == null) return null;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            if (Map.class.isAssignableFrom(raw)) {
                if (!(value instanceof Map)) throw fail(value, raw);
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                    out.put(e.getKey(), convert(e.getValue(), p.getActualTypeArguments()[1]));
                return out;
            }
            if (List.class.isAssignableFrom(raw)) {
                if (!(value instanceof List)) throw fail(value, raw);
                List<Object> out = new ArrayList<>();
                for (Object o : (List<Object>) value) out.add(convert(o, p.getActualTypeArguments()[0]));
                return out;
            }
            throw new DatabaseException("Class " + raw.getName() + " has generic type parameters, please use GenericTypeIndicator instead");
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return value;
        if (c == String.class) {
            if (value instanceof String) return value;
            throw fail(value, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            if (value instanceof Boolean) return value;
            throw fail(value, c);
        }
        if (c == Long.class || c == long.class || c == Integer.class || c == int.class
                || c == Double.class || c == double.class || c == Float.class || c == float.class) {
            if (!(value instanceof Number)) throw fail(value, c);
            Number n = (Number) value;
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Integer.class || c == int.class) {
                if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE)
                    throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
                return n.intValue();
            }
            if (c == Double.class || c == double.class) return n.doubleValue();
            return n.floatValue();
        }
        if (Map.class.isAssignableFrom(c)) {
            if (value instanceof Map) return value;
            throw fail(value, c);
        }
        if (List.class.isAssignableFrom(c) || c == java.util.Collection.class) {
            if (value instanceof List) return value;
            throw fail(value, c);
        }
        if (c.isEnum()) {
            if (!(value instanceof String)) throw fail(value, c);
            try {
                return Enum.valueOf((Class<Enum>) c, (String) value);
            } catch (IllegalArgumentException e) {
                throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + value + "\"");
            }
        }
        if (c.isArray() || c.isPrimitive()) throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        if (!(value instanceof Map)) throw fail(value, c);
        return toBean((Map<String, Object>) value, c);
    }

    private static DatabaseException fail(Object value, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + c.getName());
    }

    private static Object toBean(Map<String, Object> values, Class<?> c) {
        Object bean;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor. If you are using ProGuard, make sure these constructors are not stripped.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object. " + e);
        }
        Map<String, Method> setters = new HashMap<>();
        Map<String, Field> fields = new HashMap<>();
        java.util.Set<String> properties = new java.util.HashSet<>();
        for (Method m : c.getMethods()) {
            if (isGetter(m)) properties.add(propertyName(m.getName(), m.getName().startsWith("get") ? 3 : 2));
        }
        for (Field f : c.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) properties.add(f.getName());
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers()) && m.getReturnType() == void.class) {
                    String name = propertyName(m.getName(), 3);
                    properties.add(name);
                    if (!setters.containsKey(name)) {
                        m.setAccessible(true);
                        setters.put(name, m);
                    }
                }
            }
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || fields.containsKey(f.getName())) continue;
                if (properties.contains(f.getName())) {
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                }
            }
        }
        try {
            // @IgnoreExtraProperties, @ThrowOnExtraProperties, @Exclude and @PropertyName are not
            // honoured as they are in the SDK: an extra key is only logged, never thrown on, and
            // an excluded or renamed property is matched by its Java name.
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Method setter = setters.get(e.getKey());
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field f = fields.get(e.getKey());
                if (f != null) f.set(bean, convert(e.getValue(), f.getGenericType()));
                else android.util.Log.w("ClassMapper", "No setter/field for " + e.getKey() + " found on class " + c.getName());
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new DatabaseException("Could not deserialize object. " + e.getCause());
        } catch (IllegalAccessException e) {
            throw new DatabaseException("Could not deserialize object. " + e);
        }
        return bean;
    }
}
