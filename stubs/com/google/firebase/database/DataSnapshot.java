/*
 * Stand-in for the Firebase Realtime Database SDK's DataSnapshot (see FirebaseDatabase). getValue
 * builds an object through its no-argument constructor and its setters; a missing node gives null.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) fromTree(value, valueType);
    }

    /** In the order of the query, or of the keys. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    private static Object fromTree(Object node, Type type) {
        Class<?> valueClass = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (node == null) {
            return null;
        }
        if (valueClass == String.class) {
            // Any stored value becomes its text here, where Firebase throws a DatabaseException
            // when the stored value is not a string.
            return String.valueOf(node);
        }
        if (valueClass == int.class || valueClass == Integer.class) {
            return ((Number) node).intValue();
        }
        if (valueClass == long.class || valueClass == Long.class) {
            return ((Number) node).longValue();
        }
        if (valueClass == double.class || valueClass == Double.class) {
            return ((Number) node).doubleValue();
        }
        if (valueClass == boolean.class || valueClass == Boolean.class) {
            return node;
        }
        Map<?, ?> children = (Map<?, ?>) node;
        if (List.class.isAssignableFrom(valueClass)) {
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            for (Object child : children.values()) {
                list.add(fromTree(child, elementType));
            }
            return list;
        }
        try {
            Object bean = valueClass.getDeclaredConstructor().newInstance();
            // Only public setters are filled here, whereas Firebase's mapper also fills public
            // fields.
            for (Method setter : valueClass.getMethods()) {
                String name = setter.getName();
                if (name.startsWith("set") && name.length() > 3 && setter.getParameterTypes().length == 1) {
                    Object child = children.get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                    if (child != null) {
                        setter.invoke(bean, fromTree(child, setter.getGenericParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
