/*
 * Reacts to Firebase instance ID token refreshes by sending a broadcast inside the app.
 * FirebaseModule's receiver picks this broadcast up and passes the token on to JavaScript.
 */
package ee.fennerel.pargi.modules;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FBTokenRegistrationService extends FirebaseInstanceIdService {

    private static final String TAG = "FBRegistrationService";
    public static final String NEW_TOKEN = "newTokenReceived";

    /**
     * Called if InstanceID token is updated; broadcasts the new token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        Intent intent = new Intent(NEW_TOKEN);
        // setPackage restricts delivery to this app's own receivers.
        intent.setPackage(getApplicationContext().getPackageName());
        // The token may be null if none is available yet. FirebaseModule fetches the token again
        // itself instead of reading this extra.
        intent.putExtra("token", refreshedToken);
        getApplicationContext().sendBroadcast(intent);
    }
}
