/*
 * Stand-in for the Firebase Realtime Database SDK, which no registry here serves: one JSON-like tree
 * kept in memory for the process, server and cache at once. Writes apply at once. Offline, as in
 * Firebase without disk persistence, a read is answered only under a path that keepSynced holds;
 * others wait until the client goes online. Only the members that the app calls are here.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Maps (ordered by key), Strings, Longs, Doubles and Booleans; null when the tree is empty. */
    private Object root;

    private boolean online = true;
    private final Set<String> syncedPaths = new HashSet<>();
    private final List<Runnable> waitingReads = new ArrayList<>();

    /**
     * Needs no FirebaseApp here; Firebase's getInstance throws IllegalStateException when the
     * default app is not initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    public synchronized void goOnline() {
        online = true;
        for (Runnable read : waitingReads) {
            read.run();
        }
        waitingReads.clear();
    }

    public synchronized void goOffline() {
        online = false;
    }

    synchronized void keepSynced(String[] keys) {
        syncedPaths.add(join(keys));
    }

    /** Runs the read now when online or when a synced path holds its data, else once online. */
    synchronized void whenReadable(String[] keys, Runnable read) {
        String path = join(keys) + "/";
        boolean cached = false;
        for (String synced : syncedPaths) {
            cached |= path.startsWith(synced + "/");
        }
        if (online || cached) {
            read.run();
        } else {
            waitingReads.add(read);
        }
    }

    /** The path of the keys, each after a slash: "/Users/id". */
    static String join(String[] keys) {
        StringBuilder path = new StringBuilder();
        for (String key : keys) {
            path.append('/').append(key);
        }
        return path.toString();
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
        root = put(root, keys, 0, resolve(keys, tree));
    }

    /** A ServerValue.increment becomes the number stored (0 when there is none) plus its delta. */
    private Object resolve(String[] keys, Object tree) {
        if (!(tree instanceof Map) || !(((Map<?, ?>) tree).get(".sv") instanceof Map)) {
            return tree;
        }
        Object stored = read(keys);
        Number delta = (Number) ((Map<?, ?>) ((Map<?, ?>) tree).get(".sv")).get("increment");
        // The delta and the stored number are cut to whole numbers here, so 2.5 plus 1 stores 3,
        // where Firebase's increment also adds fractional values.
        return (stored instanceof Number ? ((Number) stored).longValue() : 0) + delta.longValue();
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
