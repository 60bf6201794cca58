// Stand-in for React Native's ReactNativeHost: makes the context once, with every package's modules;
// clear() destroys it, as a reload does.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactApplicationContext reactContext;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public ReactApplicationContext getReactContext() {
        if (reactContext == null) {
            // Built at once on this thread; React Native builds its context in the background.
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : getPackages()) {
                reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
            }
        }
        return reactContext;
    }

    public void clear() {
        if (reactContext != null) {
            reactContext.destroy();
            reactContext = null;
        }
    }
}
