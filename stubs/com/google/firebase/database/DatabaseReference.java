/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseReference (see FirebaseDatabase): a
 * path in the tree. setValue maps an object through its getters (those marked @Exclude left out)
 * and writes it at once; null deletes the node, and ServerValue.increment adds to the stored number.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    /** In ascending character order, so that push keys sort as they were made. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long pushCount;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, split(path), null, null, 0);
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.join(keys) + "/" + path);
    }

    /** A child under a new key: the time, then a count, then random characters. */
    public DatabaseReference push() {
        // Keys have 20 characters as in Firebase, but the middle four hold a process-wide counter,
        // where Firebase uses twelve random characters that it increments within the same
        // millisecond.
        StringBuilder key = new StringBuilder();
        synchronized (DatabaseReference.class) {
            appendPushChars(key, System.currentTimeMillis(), 8);
            appendPushChars(key, pushCount++, 4);
        }
        appendPushChars(key, RANDOM.nextLong(), 8);
        return child(key.toString());
    }

    public String getKey() {
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    /**
     * Returns nothing and writes at once here, where Firebase returns a Task that completes when
     * the server confirms the write.
     */
    public void setValue(Object value) {
        database.write(keys, toTree(value));
    }

    private static void appendPushChars(StringBuilder key, long value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            key.append(PUSH_CHARS.charAt((int) (value >>> (6 * i)) & 63));
        }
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
        Map<String, Object> tree = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(tree, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object element : (Collection<?>) value) {
                putChild(tree, String.valueOf(index++), element);
            }
        } else {
            // Only getters are read here; Firebase's mapper also writes public fields.
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix > 0 && name.length() > prefix && getter.getParameterTypes().length == 0
                        && !Modifier.isStatic(getter.getModifiers()) && !name.equals("getClass")
                        && !getter.isAnnotationPresent(Exclude.class)) {
                    try {
                        putChild(tree, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), getter.invoke(value));
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return tree.isEmpty() ? null : tree;
    }

    private static void putChild(Map<String, Object> tree, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            tree.put(key, child);
        }
    }
}
