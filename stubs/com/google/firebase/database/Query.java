/*
 * Stand-in for the Firebase Realtime Database SDK's Query (see FirebaseDatabase). As in Firebase,
 * the order of the calls does not matter: equalTo filters on the ordering child, children are
 * ordered by that child's value and then by key (by key alone without orderByChild), and
 * limitToLast keeps the last ones of that order.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    /** Keys that read as 32-bit integers come first, in numeric order; then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            // Only up to nine digits count as numbers here, so a key such as 1234567890, which
            // Firebase sorts as an integer, sorts as text.
            boolean aIsNumber = a.matches("-?(0|[1-9]\\d{0,8})");
            boolean bIsNumber = b.matches("-?(0|[1-9]\\d{0,8})");
            if (aIsNumber && bIsNumber) {
                return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            }
            return aIsNumber != bIsNumber ? (aIsNumber ? -1 : 1) : a.compareTo(b);
        }
    };

    final FirebaseDatabase database;
    final String[] keys;
    private final String orderByChild;
    private final Object equalTo;
    private final int limitToLast;

    Query(FirebaseDatabase database, String[] keys, String orderByChild, Object equalTo, int limitToLast) {
        this.database = database;
        this.keys = keys;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
        this.limitToLast = limitToLast;
    }

    /**
     * A later call replaces the order here; Firebase throws IllegalArgumentException when an order
     * is already set.
     */
    public Query orderByChild(String path) {
        return new Query(database, keys, path, equalTo, limitToLast);
    }

    /**
     * Only the number form exists here; Firebase's Query also has equalTo for strings and
     * booleans.
     */
    public Query equalTo(double value) {
        return new Query(database, keys, orderByChild, value, limitToLast);
    }

    /**
     * Any limit is taken and replaces an earlier one here; Firebase throws
     * IllegalArgumentException for a limit below one or a second limit.
     */
    public Query limitToLast(int limit) {
        return new Query(database, keys, orderByChild, equalTo, limit);
    }

    public void keepSynced(boolean keepSynced) {
        // false does nothing here, where Firebase stops keeping the location synced.
        if (keepSynced) {
            database.keepSynced(keys);
        }
    }

    /** The data as it is when the read is answered, handed to the listener on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        database.whenReadable(keys, new Runnable() {
            @Override
            public void run() {
                final DataSnapshot snapshot = new DataSnapshot(keys.length == 0 ? null : keys[keys.length - 1], select(database.read(keys)));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataChange(snapshot);
                    }
                });
            }
        });
    }

    private Object select(Object node) {
        if (!(node instanceof Map) || (orderByChild == null && limitToLast == 0)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> child = (Map.Entry<String, Object>) entry;
            if (equalTo == null || compareValues(childValue(child), equalTo) == 0) {
                children.add(child);
            }
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int byValue = compareValues(childValue(a), childValue(b));
                return byValue != 0 ? byValue : KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        Map<String, Object> selected = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            selected.put(child.getKey(), child.getValue());
        }
        return selected.isEmpty() ? null : selected;
    }

    private Object childValue(Map.Entry<String, Object> child) {
        if (orderByChild == null || !(child.getValue() instanceof Map)) {
            return null;
        }
        // The path is one key here, where Firebase's orderByChild also follows a nested path such
        // as a/b.
        return ((Map<?, ?>) child.getValue()).get(orderByChild);
    }

    /** Firebase's order of values: missing, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int byType = Integer.compare(rank(a), rank(b));
        if (byType != 0) {
            return byType;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        return value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }
}
