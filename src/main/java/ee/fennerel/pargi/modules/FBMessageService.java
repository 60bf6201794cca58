/*
 * Turns each incoming Firebase data message into a system notification and records, for each
 * vehicle, the notification id used for each message type. The records live in shared preferences
 * under the vehicle name, as strings of the form "TYPE-id". getNotificationId reads them back, so
 * a later message of the same type for the same vehicle replaces the earlier notification instead
 * of adding a new one. START_PARKING notifications are ongoing. STOP_PARKING cancels the vehicle's
 * START_PARKING notification, and PARKING_LIMIT cancels its PARKING_REMINDER one.
 * NotificationModule reads the same preferences to cancel a vehicle's notifications.
 */
package ee.fennerel.pargi.modules;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ee.fennerel.pargi.MainActivity;
import ee.fennerel.pargi.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FBMessageService extends FirebaseMessagingService {
    private static final String TAG = "FBMessageService";
    /**
     * Readers take the id from after the first occurrence of this separator, so type values must
     * not contain it.
     */
    public static final String NOTIFICATION_ID_SEPARATOR = "-";
    public static final String PARKING_NOTIFICATIONS_PREFS = "parkingNotifications";
    private static String CHANNEL_ID = "pargi_channel_1";
    /**
     * Held per service instance, so it only prevents repeated channel creation within one
     * instance.
     */
    private boolean hasCreatedNotificationChannel = false;
    private static final String GROUP_PARKING_NOTIFICATIONS = "parkingNotificationGroup";



    public static final Map<String, List<Integer>> parkingNotifications = new HashMap<>();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getData());

        sendNotification(remoteMessage);
    }

    private void createNotificationChannel() { //Creates NotificationChannel on Android O and above

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // From Android O on, the channel's settings take the place of the priority and sound
            // set on the builder.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationChannel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Shows a notification built from the data of the received FCM message and remembers
     * its id per vehicle in shared preferences.
     *
     * @param remoteMessage FCM message received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        // All fields come from the data payload. Any key that is missing gives null.
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("body");
        String type = remoteMessage.getData().get("type");
        String vehicle = remoteMessage.getData().get("vehicle");
        String autoCancel = remoteMessage.getData().get("autoCancel");
        Log.d(TAG, "Message auto cancel: " + autoCancel);
        // Computed before notify so that a repeated type reuses the stored id. For example, a
        // second "PARKING_REMINDER" for vehicle "ABC" finds "PARKING_REMINDER-123" and replaces
        // notification 123.
        int notificationId = getNotificationId(type, vehicle);

        Log.d(TAG, "Notification id: " + notificationId);
        Intent intent = new Intent(this, MainActivity.class);
        // The notification id is used as the request code, so notifications with different ids get
        // separate PendingIntents even though the Intent is the same.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                0);

        if (hasCreatedNotificationChannel == false){ //Creates notification channel, if necessary
            hasCreatedNotificationChannel = true;
            createNotificationChannel();
        }

        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(Boolean.valueOf(autoCancel))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setSmallIcon(R.mipmap.ic_launcher);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(CHANNEL_ID);
        }

        notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(message));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            notificationBuilder.setGroup(GROUP_PARKING_NOTIFICATIONS);
        }

        if ("START_PARKING".equals(type)) {
            // The user cannot swipe an ongoing notification away. It stays until it is cancelled,
            // for example when STOP_PARKING arrives.
            notificationBuilder.setOngoing(true);
        }
        if ("STOP_PARKING".equals(type)) {
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            // If no start id is stored, getNotificationId returns a fresh time-based id, and the
            // cancel finds no notification to remove.
            int startParkingNotificationId = getNotificationId("START_PARKING", vehicle);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(startParkingNotificationId);
        }
        if ("PARKING_LIMIT".equals(type)){
            int parkingLimitNotificationId = getNotificationId("PARKING_REMINDER", vehicle);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(parkingLimitNotificationId);
        }

        Notification notification;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Used because build() is not available before Jelly Bean.
            notification = notificationBuilder.getNotification(); // Backwards compatibility
        } else {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            // Replaces the launcher small icon set earlier on the builder.
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_maps_local_parking);

            notification = notificationBuilder.build();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
        // For example, type "STOP_PARKING" with id 123 gives the key "STOP_PARKING-123".
        String notificationKey = type + NOTIFICATION_ID_SEPARATOR + String.valueOf(notificationId);
        SharedPreferences sharedPref = getApplicationContext()
                .getSharedPreferences(PARKING_NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);
        // Copy, as the set returned by getStringSet must not be modified
        Set<String> vehicleNotifications = new HashSet<String>(sharedPref.getStringSet(vehicle, new HashSet<String>()));

        // Only new keys are written. Because ids are reused for a repeated type, that message
        // usually produces a key that is already stored.
        if (!vehicleNotifications.contains(notificationKey)) {
            try {
                SharedPreferences.Editor editor = sharedPref.edit();
                vehicleNotifications.add(notificationKey);
                editor.putStringSet(vehicle, vehicleNotifications);
                // commit writes synchronously, so the key is stored before a later message looks
                // it up.
                editor.commit();
            } catch (Exception e) {
                Log.e(TAG, "Unable to save notification to shared preferences", e);
            }
        }
        Log.d(TAG, "Vehicle not. set - " + vehicleNotifications);
    }

    /**
     * Starts from a time-based id: the milliseconds are cut to an int and made non-negative. It
     * then takes the id of the first stored key for the vehicle that begins with type. Set order
     * is unspecified. For example, with {"START_PARKING-55"} stored, "START_PARKING" gives 55 and
     * "STOP_PARKING" keeps the time-based id.
     */
    int getNotificationId(String type, String vehicle) {
        int notificationId = Math.abs((int) System.currentTimeMillis());
        SharedPreferences sharedPref = getApplicationContext()
                .getSharedPreferences(PARKING_NOTIFICATIONS_PREFS,
                        Context.MODE_PRIVATE);
        Set<String> vehicleNotifications = sharedPref.getStringSet(vehicle, new HashSet<String>());
        if (vehicleNotifications != null) {
            for (String key : vehicleNotifications) {
                if (key != null && key.startsWith(type)) {
                    String id = key.substring(key.indexOf(NOTIFICATION_ID_SEPARATOR) + 1);
                    // Integer.valueOf throws NumberFormatException if the stored suffix is not a
                    // number.
                    notificationId = Integer.valueOf(id);
                    break;
                }
            }
        }
        return notificationId;
    }



}
