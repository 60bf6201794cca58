// Stand-in for React Native's ReadableMap: a JS object handed to Java.
package com.facebook.react.bridge;

/**
 * Lacks React Native's getArray, getMap and toHashMap.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean isNull(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();
}
