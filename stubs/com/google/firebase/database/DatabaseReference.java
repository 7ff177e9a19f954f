// Stand-in for Firebase's DatabaseReference: a path in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path.isEmpty() ? path : this.path + "/" + path);
    }

    /** Merges the keys into this node, making it where it is missing; a null value removes its key. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        synchronized (database) {
            Map<String, Object> node = database.node(path, true);
            for (Map.Entry<String, Object> e : update.entrySet()) {
                if (e.getValue() == null) {
                    node.remove(e.getKey());
                } else {
                    // A key holding "/" is stored here as one literal key, unlike Firebase, which
                    // takes it as a deeper path.
                    node.put(e.getKey(), FirebaseDatabase.copy(e.getValue()));
                }
            }
            database.changed(path);
        }
        return Tasks.forResult(null);
    }

    /** Called with the current value, then again after every change at, above or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }
}
