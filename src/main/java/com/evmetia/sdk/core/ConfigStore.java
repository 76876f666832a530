package com.evmetia.sdk.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A key/value store for app-wide and SDK-wide settings. Values may be null.
 */
public class ConfigStore {
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void putAll(Map<String, Object> map) {
        values.putAll(map);
    }

    public void clear() {
        values.clear();
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Returns the stored value when it is a Boolean, the default otherwise.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return (value instanceof Boolean) ? (Boolean) value : defaultValue;
    }
}
