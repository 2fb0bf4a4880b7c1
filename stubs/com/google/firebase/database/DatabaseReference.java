/*
 * Stand-in for Firebase Realtime Database (see FirebaseDatabase): a location in the tree. setValue
 * stores null (removes), strings, numbers, booleans, maps, lists (as children "0", "1", ...) and
 * beans (through their getters).
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, false, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path.replaceAll("^/+|/+$", ""));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.newKey());
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        // Writes at once and returns an already finished Task, while the real client completes the
        // Task only after the server accepts the write.
        database.write(path, toTree(value));
        return Tasks.forResult(null);
    }

    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> children = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(children, entry.getKey().toString(), entry.getValue());
            }
        } else if (value instanceof List) {
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                put(children, Integer.toString(i), ((List<?>) value).get(i));
            }
        } else {
            // Only public get-prefixed getters count; the real mapper also reads is-getters of
            // booleans and public fields.
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")
                        && getter.getParameterCount() == 0 && !Modifier.isStatic(getter.getModifiers())) {
                    try {
                        put(children, Character.toLowerCase(name.charAt(3)) + name.substring(4), getter.invoke(value));
                    } catch (ReflectiveOperationException e) {
                        throw new DatabaseException("Cannot read " + name + " of " + value.getClass(), e);
                    }
                }
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void put(Map<String, Object> children, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            children.put(key, tree);
        }
    }
}
