/*
 * Stand-in for Firebase Realtime Database (see FirebaseDatabase): a copy of the data at a location.
 * getValue(Class) builds a bean back through its no-argument constructor and its setters or fields,
 * lists included.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        // Keys sort as plain strings here, so "10" comes before "2"; the real client orders
        // integer-like keys numerically.
        Map<String, Object> children = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            children.put(entry.getKey().toString(), copy(entry.getValue()));
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) build(value, type);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String name : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), node);
    }

    public boolean hasChildren() {
        return value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey().toString(), entry.getValue()));
            }
        }
        return children;
    }

    private static Object build(Object value, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null || raw.isInstance(value)) {
            return value;
        }
        // A stored Long is not narrowed to an int field here and throws, while the real client
        // converts between numeric types.
        if (!(value instanceof Map)) {
            throw new DatabaseException("Cannot convert " + value + " to " + type);
        }
        Map<?, ?> children = (Map<?, ?>) value;
        try {
            if (List.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; children.containsKey(Integer.toString(i)); i++) {
                    list.add(build(children.get(Integer.toString(i)), ((ParameterizedType) type).getActualTypeArguments()[0]));
                }
                return list;
            }
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : children.entrySet()) {
                String name = entry.getKey().toString();
                Method setter = setter(raw, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                if (setter != null) {
                    setter.invoke(bean, build(entry.getValue(), setter.getGenericParameterTypes()[0]));
                } else {
                    // A key with no setter or field makes getDeclaredField throw, so the whole
                    // read fails with DatabaseException; the real client only logs a warning and
                    // skips the key.
                    Field field = raw.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(bean, build(entry.getValue(), field.getGenericType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot build " + type + " from " + value, e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1) {
                return method;
            }
        }
        return null;
    }
}
