/*
 * Tests how parking push messages become notifications and how NotificationModule cancels them.
 * Each message goes through RunningApp.push to FBMessageService, whose getNotificationId gives the
 * id to look up in Robolectric's NotificationManager. The SharedPreferences file named by
 * FBMessageService.PARKING_NOTIFICATIONS_PREFS keeps, per plate, a set of type-id entries, and the
 * tests check that entries are added and later forgotten along with the notifications.
 */
package ee.fennerel.pargi.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import ee.fennerel.pargi.MainActivity;
import ee.fennerel.pargi.RunningApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ParkingNotificationsTest {
    private NotificationModule notifications;
    private NotificationManager manager;
    /**
     * Maps a plate to the set of TYPE-id strings for its notifications, as the first test checks.
     */
    private SharedPreferences kept;

    @Before
    public void startApp() {
        notifications = (NotificationModule) RunningApp.start().getNativeModule("NotificationModule");
        Context app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
        kept = app.getSharedPreferences(FBMessageService.PARKING_NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The id is asked of the same service that handled the message, with the same type and plate.
     */
    private int receive(String type, String vehicle) {
        return RunningApp.push(type, vehicle).getNotificationId(type, vehicle);
    }

    private Notification showing(int id) {
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void aMessageShowsAnOngoingParkingNotificationThatALaterOneReplaces() {
        int id = receive("START_PARKING", "123ABC");
        // The same type and plate give the same id, so the second message replaces the first: one
        // kept entry and one notification showing.
        assertEquals(id, receive("START_PARKING", "123ABC"));
        assertEquals(Collections.singleton("START_PARKING-" + id), kept.getStringSet("123ABC", null));
        assertEquals(1, shadowOf(manager).size());
        Notification notification = showing(id);

        assertEquals("123ABC", notification.extras.getString(Notification.EXTRA_TITLE));
        // The body is checked as big text, the expanded style's text.
        assertEquals("Zone A1", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The channel is looked up by the notification's channel id and expected to be named
        // Parking.
        assertEquals("Parking", manager.getNotificationChannel(notification.getChannelId()).getName());
        assertEquals("parkingNotificationGroup", notification.getGroup());
        // Masking with FLAG_ONGOING_EVENT checks that flag alone, whatever other flags are set.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
        // Tapping the notification is expected to open MainActivity; the saved intent is the one
        // the PendingIntent was made from.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void stopParkingAndParkingLimitCancelTheVehiclesEarlierNotification() {
        // Trace: 123ABC's start and reminder are expected gone after its stop and limit messages,
        // while 456DEF's start stays.
        int started = receive("START_PARKING", "123ABC");
        int otherVehicle = receive("START_PARKING", "456DEF");
        int reminder = receive("PARKING_REMINDER", "123ABC");
        receive("STOP_PARKING", "123ABC");
        receive("PARKING_LIMIT", "123ABC");

        assertNull(showing(started));
        assertNull(showing(reminder));
        assertNotNull(showing(otherVehicle));
        // Three left means 456DEF's start plus one notification each from STOP_PARKING and
        // PARKING_LIMIT, so the limit message does not cancel the stop one.
        assertEquals(3, shadowOf(manager).size());
    }

    @Test
    public void cancelCancelsThatNotificationAndCancelAllTheRest() {
        int other = receive("START_PARKING", "123ABC");
        int cancelled = receive("START_PARKING", "456DEF");

        // cancel takes the notification id itself.
        notifications.cancel(cancelled);
        assertNull(showing(cancelled));
        assertNotNull(showing(other));

        notifications.cancelAll();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void cancelByVehicleCancelsAndForgetsOnlyThatVehiclesNotifications() {
        receive("START_PARKING", "123ABC");
        receive("PARKING_REMINDER", "123ABC");
        int other = receive("START_PARKING", "456DEF");

        // An unknown plate changes nothing; all three stay showing.
        notifications.cancelByVehicle("UNKNOWN");
        assertEquals(3, shadowOf(manager).size());
        notifications.cancelByVehicle("123ABC");

        // Only 456DEF's notification stays, and 123ABC's entry is removed from the kept
        // preferences while 456DEF's remains.
        assertEquals(1, shadowOf(manager).size());
        assertNotNull(showing(other));
        assertTrue(!kept.contains("123ABC") && kept.contains("456DEF"));
    }
}
