/*
 * Exposes Firebase to JavaScript as the "FcmMessaging" module. It fetches the messaging token,
 * sets the analytics user id and user properties, and logs analytics events. A broadcast receiver,
 * registered when the module is built, turns token refresh broadcasts from
 * FBTokenRegistrationService into "FirebaseEvent" events. It is unregistered when the React
 * instance is destroyed.
 */
package ee.fennerel.pargi.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import javax.annotation.Nullable;

public class FirebaseModule extends ReactContextBaseJavaModule {
    private static final String TAG = "FcmMessaging";


    ReactApplicationContext reactContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private BroadcastReceiver br;

    public FirebaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Registered at construction, so the receiver lives as long as this React instance.
        listenTokenChange();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(reactContext);
    }

    @Override
    public String getName() {
        return "FcmMessaging";
    }

    @ReactMethod
    public void fetchFCMToken(Promise promise){
        try {
            Log.d(TAG, "Get firebase token");
            // The promise is never rejected. A missing token or any exception resolves to "", so
            // JavaScript must check for the empty string.
            if (FirebaseInstanceId.getInstance() != null && FirebaseInstanceId.getInstance().getToken() != null) {
                Log.d(TAG, "Found token:" + FirebaseInstanceId.getInstance().getToken());
                promise.resolve(FirebaseInstanceId.getInstance().getToken());
            } else {
                Log.d(TAG, "Unable to get token");
                promise.resolve("");
            }
        } catch (Exception e) {
            Log.d(TAG, "Unable to get device token: " + e.getMessage());
            promise.resolve("");
        }
    }

    /**
     * Not exposed to JavaScript. It records a breadcrumb that is attached to later Bugsnag
     * reports.
     */
    public void crashLog(String cause) {
        Bugsnag.leaveBreadcrumb(cause);
    }

    private void sendEvent(String eventType, @Nullable WritableMap params) {
        // Sends through the device event emitter, and JavaScript subscribes by event name.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventType, params);
    }

    private void listenTokenChange() {
        IntentFilter intentFilter = new IntentFilter(FBTokenRegistrationService.NEW_TOKEN);
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the current token again instead of taking the broadcast's extra, so
                // JavaScript gets the latest value.
                String refreshToken = FirebaseInstanceId.getInstance().getToken();
                WritableMap params = Arguments.createMap();
                params.putString("refreshToken", refreshToken);
                sendEvent("FirebaseEvent", params);
            }
        };
        reactContext.registerReceiver(br, intentFilter);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Pairs with the registration in the constructor. Without this call the receiver would
        // keep the context registered after the instance is gone.
        reactContext.unregisterReceiver(br);
    }

    @ReactMethod
    public void setUserId(String userId) {
        mFirebaseAnalytics.setUserId(userId);
    }

    @ReactMethod
    public void logEventWithName(String eventName, ReadableMap params) {
        // Copies params into a Bundle by type. Strings and booleans are kept, every number is
        // stored as a double (3 becomes 3.0), and null becomes a null string. Arrays and maps are
        // dropped.
        Bundle bundle = new Bundle();
        try {
            ReadableMapKeySetIterator it = params.keySetIterator();
            while (it.hasNextKey()) {
                String key = it.nextKey();
                ReadableType type = params.getType(key);
                switch (type) {
                    case String:
                        bundle.putString(key, params.getString(key));
                        break;
                    case Boolean:
                        bundle.putBoolean(key, params.getBoolean(key));
                        break;
                    case Number:
                        bundle.putDouble(key, params.getDouble(key));
                        break;
                    case Null:
                        bundle.putString(key, null);
                        break;
                    // Falls through to default, so the key is skipped.
                    case Array:
                        // not supported
                    case Map:
                        // not supported
                    default:
                        break;
                }

            }

        } catch (Exception e) {
            Log.e(TAG,"" + e.getMessage());
            e.printStackTrace();
        }
        // The event is logged even if conversion stopped partway, with the keys copied so far.
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    @ReactMethod
    public void setUserPropertyString(String name, String property) {
        mFirebaseAnalytics.setUserProperty(name, property);
    }
}
