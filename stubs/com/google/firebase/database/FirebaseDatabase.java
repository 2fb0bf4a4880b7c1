/*
 * Stand-in for Firebase Realtime Database, which no registry here serves: an in-memory tree in this
 * process, made anew at each start of the application from the data file datos.properties beside
 * this class. Values are strings, numbers, booleans and maps of children; value listeners get the
 * data at once and again after each write under their path until removed, single-value listeners
 * once, and every callback is posted to the main looper, as the real client delivers them.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static long pushes;
    private final Application app = ActivityThread.currentApplication();
    private final Map<String, Object> root = new TreeMap<>();
    final List<Map.Entry<Query, ValueEventListener>> listeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || instance.app != ActivityThread.currentApplication()) {
            instance = new FirebaseDatabase();
            Properties datos = new Properties();
            try {
                datos.load(new InputStreamReader(FirebaseDatabase.class.getResourceAsStream("datos.properties"),
                        StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new DatabaseException("datos.properties", e);
            }
            for (String path : datos.stringPropertyNames()) {
                instance.write(path, datos.getProperty(path));
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path.replaceAll("^/+|/+$", ""));
    }

    /** A new key, unique and later in order than every key made before it. */
    static synchronized String newKey() {
        // Keys here are a dash, 13 digits of milliseconds and a 6-digit count, so time 5 with the
        // third key gives -0000000000005000003; real push keys are 20 characters with random bits.
        return String.format("-%013d%06d", System.currentTimeMillis(), ++pushes);
    }

    Object read(String path) {
        return new DataSnapshot("", root).child(path).getValue();
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        String[] names = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < names.length - 1; i++) {
            if (!(node.get(names[i]) instanceof Map)) {
                node.put(names[i], new TreeMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(names[i]);
        }
        if (value == null) {
            node.remove(names[names.length - 1]);
        } else {
            node.put(names[names.length - 1], value);
        }
        for (Map.Entry<Query, ValueEventListener> listener : new ArrayList<>(listeners)) {
            String listened = listener.getKey().path;
            // Every write at, above or below a listened path redelivers, even when the data that
            // listener sees are unchanged; the real client raises onDataChange only on a change.
            if (listened.equals(path) || listened.startsWith(path + "/") || path.startsWith(listened + "/")) {
                deliver(listener.getKey(), listener.getValue());
            }
        }
    }

    void listen(Query query, ValueEventListener listener, boolean keep) {
        if (keep) {
            listeners.add(new AbstractMap.SimpleEntry<>(query, listener));
        }
        deliver(query, listener);
    }

    private void deliver(final Query query, final ValueEventListener listener) {
        mainThread.post(() -> listener.onDataChange(query.snapshot()));
    }
}
