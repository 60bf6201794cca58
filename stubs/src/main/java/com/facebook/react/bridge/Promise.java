// Stand-in for React Native's Promise: a JS promise handed to Java.
package com.facebook.react.bridge;

/**
 * Lacks React Native's reject methods.
 */
public interface Promise {
    void resolve(Object value);
}
