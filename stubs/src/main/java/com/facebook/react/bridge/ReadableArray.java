// Stand-in for React Native's ReadableArray: a JS array handed to Java.
package com.facebook.react.bridge;

/**
 * React Native's has many more getters.
 */
public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);
}
