// Stand-in for Firebase's DatabaseReference: a path in the in-memory FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(database, path.isEmpty() ? key : path + "/" + key);
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    /** Delivers the current value now and again after every write at or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.liveListeners.put(listener, path);
        database.deliver(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.liveListeners.remove(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(path, listener);
    }
}
