/*
 * Stand-in for Firebase's DataSnapshot (com.google.firebase.database): a copy of one node of the
 * in-process database, taken when its event was made.
 */
package com.google.firebase.database;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final ObjectMapper mapper;

    DataSnapshot(String key, Object value, ObjectMapper mapper) {
        this.key = key;
        this.value = value;
        this.mapper = mapper;
    }

    public String getKey() {
        return key;
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.find(value, Arrays.asList(path.split("/"))) != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue(), mapper));
            }
        }
        return children;
    }

    /**
     * Rebuilds a model object through its no-argument constructor and setters.
     */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : mapper.convertValue(value, valueType);
    }
}
