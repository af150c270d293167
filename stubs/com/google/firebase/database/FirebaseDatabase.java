// Stand-in for Firebase Realtime Database, which no registry here serves: one in-memory tree per
// process, started from the "database" object of seed.json, with live listeners by path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Map<String, Object> root;
    final Map<ValueEventListener, String> liveListeners = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase(Map<String, Object> root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            try {
                String seed = new String(FirebaseDatabase.class.getResourceAsStream("/seed.json").readAllBytes(), "UTF-8");
                instance = new FirebaseDatabase(toTree(new JSONObject(seed).getJSONObject("database")));
            } catch (Exception e) {
                throw new IllegalStateException("seed.json cannot be read", e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** JSON objects become sorted maps and numbers become Long, as Firebase holds them. */
    private static Map<String, Object> toTree(JSONObject json) throws Exception {
        Map<String, Object> tree = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            tree.put(key, value instanceof JSONObject ? toTree((JSONObject) value)
                    : value instanceof Number ? (Object) ((Number) value).longValue() : value);
        }
        return tree;
    }

    /** A copy of the value at path, or null where nothing is stored. */
    Object read(String path) {
        Object node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> tree = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            tree.put((String) e.getKey(), copy(e.getValue()));
        }
        return tree;
    }

    /** Stores value at path (null removes it, and parents left empty), then tells the listeners. */
    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        if (value instanceof Number && !(value instanceof Double || value instanceof Float)) {
            value = ((Number) value).longValue();
        }
        String[] keys = path.split("/");
        Map<String, Object>[] parents = new Map[keys.length];
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            parents[i] = node;
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
            for (int i = keys.length - 2; i >= 0 && node.isEmpty(); i--) {
                parents[i].remove(keys[i]);
                node = parents[i];
            }
        } else {
            node.put(keys[keys.length - 1], value);
        }
        for (Map.Entry<ValueEventListener, String> e : new LinkedHashMap<>(liveListeners).entrySet()) {
            String at = e.getValue();
            if (at.equals(path) || at.isEmpty() || path.startsWith(at + "/")) {
                deliver(at, e.getKey());
            }
        }
    }

    /** Posts a snapshot taken now to the main Looper, as the real client delivers its events. */
    void deliver(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(read(path));
        mainHandler.post(() -> listener.onDataChange(snapshot));
    }
}
