// Stand-in for Firebase's Realtime Database client: one in-memory JSON tree per process, whose
// value listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Map<String, Object> root = new TreeMap<>();
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** The node at path, made on the way when create is set; null where there is none. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> node(String path, boolean create) {
        Map<String, Object> node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            if (!(node.get(key) instanceof Map)) {
                if (!create) {
                    return null;
                }
                node.put(key, new TreeMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(key);
        }
        return node;
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.put(listener, path);
        deliver(path, listener);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.remove(listener);
    }

    /** Calls every listener at, above or below the changed path. */
    synchronized void changed(String path) {
        for (Map.Entry<ValueEventListener, String> e : listeners.entrySet()) {
            // Listeners here fire after every write along their path, even when their value is
            // unchanged; Firebase raises no event then.
            if ((path + "/").startsWith(e.getValue() + "/") || (e.getValue() + "/").startsWith(path + "/")) {
                deliver(e.getValue(), e.getKey());
            }
        }
    }

    private void deliver(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(copy(node(path, false)));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    /** A deep copy of a value, maps kept in key order. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) e.getKey(), copy(e.getValue()));
        }
        return copy;
    }
}
