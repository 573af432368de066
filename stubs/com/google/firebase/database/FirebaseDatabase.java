/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), a server that can't
 * be had here: a small working in-process database. It holds one tree of values (leaves, and
 * children kept in key order), maps model objects to and from the tree with Jackson, and tells
 * listeners of changes as Firebase does: always later, on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        // Created on first use with no app set up, unlike Firebase, whose getInstance throws when
        // no default FirebaseApp has been initialized.
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /**
     * A listener at a path, told the value there before and after each write.
     */
    private abstract static class Registration {
        final List<String> path;
        final Object callback;

        Registration(List<String> path, Object callback) {
            this.path = path;
            this.callback = callback;
        }

        abstract void changed(Object before, Object after);
    }

    /**
     * Keys grow with every push, so children added by push() sort in push order.
     */
    String pushKey() {
        // Keys are a dash and a counter padded to 19 digits, unlike Firebase, whose push keys are
        // built from the time and random characters; both sort in creation order, e.g. the third
        // push gives "-0000000000000000003".
        return String.format(Locale.ROOT, "-%019d", ++pushCount);
    }

    /**
     * The node at path below node: a leaf, a map of children, or null where there is none.
     */
    static Object find(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /**
     * A deep copy of a Jackson tree in the database's own form: children sorted by key, no nulls,
     * no empty nodes.
     */
    private static Object normalize(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null) {
                children.put(String.valueOf(entry.getKey()), child);
            }
        }
        return children.isEmpty() ? null : children;
    }

    private Object read(List<String> path) {
        return normalize(find(root, path));
    }

    private DataSnapshot snapshot(List<String> path, Object value) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value, mapper);
    }

    void write(List<String> path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) {
            before.add(read(registration.path));
        }
        put(root, path, normalize(mapper.convertValue(value, Object.class)));
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.changed(before.remove(0), read(registration.path));
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> node, List<String> path, Object value) {
        String key = path.get(0);
        if (path.size() == 1) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
            return;
        }
        Object child = node.get(key);
        Map<String, Object> children = child instanceof Map ? (Map<String, Object>) child : new TreeMap<String, Object>();
        put(children, path.subList(1, path.size()), value);
        if (children.isEmpty()) {
            node.remove(key);
        } else {
            node.put(key, children);
        }
    }

    /**
     * Runs an event later on the main thread, unless its listener has been removed by then.
     */
    private void post(final Registration registration, final Runnable event) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (registration == null || registrations.contains(registration)) {
                    event.run();
                }
            }
        });
    }

    void readOnce(final List<String> path, final ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot(path, read(path));
        post(null, new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    void addValueListener(final List<String> path, final ValueEventListener listener) {
        Registration registration = new Registration(path, listener) {
            @Override
            void changed(Object before, Object after) {
                if (!Objects.equals(before, after)) {
                    final DataSnapshot snapshot = snapshot(path, after);
                    post(this, new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    });
                }
            }
        };
        registrations.add(registration);
        // a value listener hears the node as it is now, whatever it holds
        registration.changed(new Object(), read(path));
    }

    void addChildListener(List<String> path, final ChildEventListener listener) {
        Registration registration = new Registration(path, listener) {
            @Override
            void changed(Object before, Object after) {
                Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
                Map<?, ?> now = after instanceof Map ? (Map<?, ?>) after : Collections.emptyMap();
                for (Map.Entry<?, ?> entry : old.entrySet()) {
                    if (!now.containsKey(entry.getKey())) {
                        final DataSnapshot snapshot = new DataSnapshot((String) entry.getKey(), entry.getValue(), mapper);
                        post(this, new Runnable() {
                            @Override
                            public void run() {
                                listener.onChildRemoved(snapshot);
                            }
                        });
                    }
                }
                String previous = null;
                for (Map.Entry<?, ?> entry : now.entrySet()) {
                    final boolean added = !old.containsKey(entry.getKey());
                    if (added || !entry.getValue().equals(old.get(entry.getKey()))) {
                        final DataSnapshot snapshot = new DataSnapshot((String) entry.getKey(), entry.getValue(), mapper);
                        final String previousKey = previous;
                        post(this, new Runnable() {
                            @Override
                            public void run() {
                                if (added) {
                                    listener.onChildAdded(snapshot, previousKey);
                                } else {
                                    listener.onChildChanged(snapshot, previousKey);
                                }
                            }
                        });
                    }
                    previous = (String) entry.getKey();
                }
            }
        };
        registrations.add(registration);
        registration.changed(null, read(path));
    }

    void removeListener(Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.callback == listener) {
                registrations.remove(registration);
            }
        }
    }
}
