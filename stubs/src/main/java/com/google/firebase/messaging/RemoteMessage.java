// Stand-in for Firebase's RemoteMessage: an FCM message, as the intent's extras bring it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    /** The message's data: every extra but "from". */
    public Map<String, String> getData() {
        // Only "from" is dropped here, unlike Firebase, which also drops its reserved "google."
        // and "gcm." keys.
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!"from".equals(key)) {
                data.put(key, extras.getString(key));
            }
        }
        return data;
    }
}
