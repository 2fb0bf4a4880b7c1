/*
 * Stand-in for Firebase Realtime Database (see FirebaseDatabase): a location, optionally narrowed to
 * the children whose child at orderByChild's path equals equalTo's value.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final boolean filtered;
    private final String equalTo;

    Query(FirebaseDatabase database, String path, String orderBy, boolean filtered, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    /**
     * Records the path but does not sort; the real client orders children by that child's value.
     */
    public Query orderByChild(String path) {
        return new Query(database, this.path, path, false, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        // Removes the listener from all queries, not only this one as the real client does.
        database.listeners.removeIf(entry -> entry.getValue() == listener);
    }

    DataSnapshot snapshot() {
        DataSnapshot all = new DataSnapshot(path.substring(path.lastIndexOf('/') + 1),
                DataSnapshot.copy(database.read(path)));
        if (!filtered) {
            return all;
        }
        Map<String, Object> matches = new TreeMap<>();
        for (DataSnapshot child : all.getChildren()) {
            if (Objects.equals(child.child(orderBy).getValue(), equalTo)) {
                matches.put(child.getKey(), child.getValue());
            }
        }
        return new DataSnapshot(all.getKey(), matches.isEmpty() ? null : matches);
    }
}
