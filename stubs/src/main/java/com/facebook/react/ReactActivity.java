// Stand-in for React Native's ReactActivity: starts the host's context and names the JS component.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class ReactActivity extends Activity {
    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
        // Unlike React Native's, no JS bundle or root view loads here.
        Log.i("ReactNativeJS", "Running \"" + getMainComponentName() + "\"");
    }
}
