// Stand-in for Firebase's FirebaseAnalytics: each call logs what it would upload, under the tag FA.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FA";

    public static FirebaseAnalytics getInstance(Context context) {
        // Firebase's getInstance returns one shared instance, not a new one.
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "Logging event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "Setting user property " + name + "=" + value);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "Setting user id " + userId);
    }
}
