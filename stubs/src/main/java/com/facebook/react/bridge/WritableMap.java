// Stand-in for React Native's WritableMap: a JS object that Java fills.
package com.facebook.react.bridge;

/**
 * React Native's has more put methods.
 */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}
