/*
 * Gives React Native the one host it asks the application for, and that host takes its native
 * modules only from ModulesPackage.
 */
package ee.fennerel.pargi;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import ee.fennerel.pargi.modules.ModulesPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * A field, so every getReactNativeHost call returns this same host for the application's life.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // The only package listed, so JS can reach just the modules ModulesPackage creates.
            return Arrays.<ReactPackage>asList(new ModulesPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
