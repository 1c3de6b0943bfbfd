/*
 * Stand-in for React Native's WritableNativeMap, kept in a plain map instead of React Native's
 * native library.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap implements ReadableMap {
    private final HashMap<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }
}
