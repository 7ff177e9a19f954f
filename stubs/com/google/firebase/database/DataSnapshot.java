// Stand-in for Firebase's DataSnapshot: a copy of one node's value.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The child nodes in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    /** The value itself when it is of that class, else a new T filled through its setters. */
    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String key = (String) e.getKey();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : type.getMethods()) {
                    // Keys with no matching setter are skipped silently here, whereas Firebase
                    // logs a warning for them.
                    if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                        method.invoke(object, e.getValue());
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new RuntimeException("Can't map " + value + " onto " + type.getName(), e);
        }
    }
}
