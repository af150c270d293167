// Stand-in for Firebase's DataSnapshot: a copy of one node's value, taken when the event was made.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean hasChild(String child) {
        return value instanceof Map && ((Map<?, ?>) value).containsKey(child);
    }

    public DataSnapshot child(String child) {
        return new DataSnapshot(hasChild(child) ? ((Map<?, ?>) value).get(child) : null);
    }

    public Object getValue() {
        return value;
    }

    /** Numbers are held as Long and converted for int; other types are returned as stored. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value != null && (type == int.class || type == Integer.class)) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        return (T) value;
    }
}
