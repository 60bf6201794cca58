/*
 * Lets JavaScript cancel notifications by id, all at once, or by vehicle. Cancelling by vehicle
 * parses the "TYPE-id" keys that FBMessageService stores, then deletes the vehicle's entry so
 * those ids are not cancelled again.
 */
package ee.fennerel.pargi.modules;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Set;

public class NotificationModule extends ReactContextBaseJavaModule {
    private static final String TAG = "NotificationModule";

    private ReactApplicationContext reactApplicationContext;

    public NotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactApplicationContext = reactContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void cancel(Integer id) {
        NotificationManager manager = getSysNotificationManager();
        // id is unboxed here, so it must not be null.
        manager.cancel(id);
    }

    @ReactMethod
    public void cancelByVehicle(String vehicle){
        SharedPreferences sharedPref = getReactApplicationContext().getApplicationContext()
                .getSharedPreferences(FBMessageService.PARKING_NOTIFICATIONS_PREFS,
                        Context.MODE_PRIVATE);
        // Checked first because the default passed to getStringSet below is null.
        if (sharedPref.contains(vehicle)) {
            Set<String> vehicleNotifications = sharedPref.getStringSet(vehicle, null);

            for (String notification : vehicleNotifications) {
                // For example, "START_PARKING-123" gives 123.
                String id = notification.substring(notification.indexOf(FBMessageService.NOTIFICATION_ID_SEPARATOR) + 1);
                int notificationId = Integer.valueOf(id);
                Log.d(TAG, "Notification to cancel " + notificationId);
                getSysNotificationManager().cancel(notificationId);
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            // Removed after cancelling, so later messages for this vehicle start again with fresh
            // time-based ids.
            editor.remove(vehicle);
            editor.commit();
        }

    }



    @ReactMethod
    public void cancelAll() {
        NotificationManager manager = getSysNotificationManager();
        manager.cancelAll();
    }

    private NotificationManager getSysNotificationManager() {
        return (NotificationManager)
                reactApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
