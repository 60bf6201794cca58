/*
 * Hands React Native the app's error, Firebase and notification modules, each built on the same
 * context the host passes in, so all three share it.
 */
package ee.fennerel.pargi.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public class ModulesPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each module is later found by the name its getName returns, not by its place in this
        // list.
        return Arrays.<NativeModule>asList(
                new ErrorManager(reactContext),
                new FirebaseModule(reactContext),
                new NotificationModule(reactContext));
    }
}
