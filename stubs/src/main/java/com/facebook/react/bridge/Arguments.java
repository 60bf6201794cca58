// Stand-in for React Native's Arguments: makes values to hand to JS.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        // React Native's returns a WritableNativeMap instead.
        return new JavaOnlyMap();
    }
}
