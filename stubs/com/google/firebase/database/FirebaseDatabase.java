/*
 * Stand-in for the Firebase Realtime Database SDK, which no registry here serves: one JSON-like tree
 * kept in memory for the process. It is both server and cache, so going online or offline changes
 * nothing. Only the members that the app calls are here.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Maps (ordered by key), Strings, Longs, Doubles and Booleans; null when the tree is empty. */
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    public void goOnline() {
    }

    public void goOffline() {
    }

    /** A copy of the node at the path, so later writes do not change what a snapshot holds. */
    synchronized Object read(String[] keys) {
        Object node = root;
        for (String key : keys) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Replaces the node at the path; null deletes it, and parents left empty go with it. */
    synchronized void write(String[] keys, Object tree) {
        root = put(root, keys, 0, tree);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int index, Object tree) {
        if (index == keys.length) {
            return tree;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(Query.KEY_ORDER);
        Object child = put(map.get(keys[index]), keys, index + 1, tree);
        if (child == null) {
            map.remove(keys[index]);
        } else {
            map.put(keys[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>(Query.KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
