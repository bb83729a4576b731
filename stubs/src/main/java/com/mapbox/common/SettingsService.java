package com.mapbox.common;

import com.mapbox.bindgen.Value;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): key/value settings of the map SDK, kept in memory for the process. */
public class SettingsService {
    private final Map<String, Value> values = new HashMap<>();

    public synchronized void set(String key, Value value) {
        values.put(key, value);
    }

    public synchronized Value get(String key) {
        return values.get(key);
    }

    public synchronized boolean has(String key) {
        return values.containsKey(key);
    }

    public synchronized void erase(String key) {
        values.remove(key);
    }
}
