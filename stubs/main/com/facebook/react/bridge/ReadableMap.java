/*
 * Stand-in for React Native's ReadableMap: a map that JS hands to native code.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Only toHashMap exists here, while React Native's ReadableMap also has typed getters such as
 * getString.
 */
public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
