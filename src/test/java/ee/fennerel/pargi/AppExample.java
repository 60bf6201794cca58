/*
 * Runs the whole app once under Robolectric and prints, rather than asserts, what each native
 * module does when called the way JS would call it. RunningApp.start builds the activity and its
 * React context on an offline device, and the Firebase, error and notification modules are then
 * fetched from that context by name and driven in turn. Log lines go to standard out through
 * ShadowLog and every callback prints its arguments, so a run is read by eye.
 */
package ee.fennerel.pargi;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import ee.fennerel.pargi.modules.ErrorManager;
import ee.fennerel.pargi.modules.FBTokenRegistrationService;
import ee.fennerel.pargi.modules.FirebaseModule;
import ee.fennerel.pargi.modules.NotificationModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** Calls each module's jobs as JS would, printing the app's log and what comes back. */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ReactApplicationContext context = RunningApp.start();

        Callback print = args -> System.out.println("callback " + Arrays.toString(args));
        FirebaseModule firebase = (FirebaseModule) context.getNativeModule("FcmMessaging");
        firebase.fetchFCMToken(print::invoke);
        // Starting the token service acts as a token refresh; idling the main looper then runs
        // whatever was posted there before the next call.
        Robolectric.buildService(FBTokenRegistrationService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The int 30 goes in as an Integer; FirebaseModuleTest expects it logged as 30.0.
        firebase.logEventWithName("parking_started", JavaOnlyMap.of("zone", "A1", "minutes", 30, "paid", true));
        firebase.setUserPropertyString("city", "Tallinn");
        firebase.setUserId("user-1");
        // FirebaseModuleTest expects this text among the breadcrumbs of the next error report.
        firebase.crashLog("payment screen closed");

        ErrorManager errors = (ErrorManager) context.getNativeModule("ErrorManager");
        // Called before any report, so the reports below carry this app version.
        errors.init(JavaOnlyMap.of("appVersion", "1.0.0"));
        errors.getSourceMaps(print);
        errors.reportException("TypeError", JavaOnlyArray.of(JavaOnlyMap.of("methodName", "startParking",
                "file", "/data/index.android.bundle", "lineNumber", 42)), 1, JavaOnlyMap.of("screen", "Map"), print);
        errors.reportWarning("SlowNetwork", JavaOnlyArray.of(), 2, JavaOnlyMap.of(), print);
        // Running crash on its own thread and joining it keeps whatever it throws off the test's
        // thread; the report it leaves is expected to be unhandled.
        Thread moduleThread = new Thread(errors::crash);
        moduleThread.start();
        moduleThread.join();
        // Waits for three reports, from reportException, reportWarning and crash, and prints the
        // error class, severity and Custom metadata of each.
        for (JSONObject report : RunningApp.reports(3)) {
            System.out.println("kept " + report.getJSONArray("exceptions").getJSONObject(0).get("errorClass") + " "
                    + report.get("severity") + " Custom " + report.getJSONObject("metaData").opt("Custom"));
        }

        NotificationModule notifications = (NotificationModule) context.getNativeModule("NotificationModule");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Each showing line prints the count after a step; cancel takes whichever notification the
        // manager lists first, so the later counts depend on that order.
        RunningApp.push("START_PARKING", "123ABC");
        RunningApp.push("START_PARKING", "456DEF");
        showing(manager);
        notifications.cancel(manager.getActiveNotifications()[0].getId());
        showing(manager);
        RunningApp.push("PARKING_REMINDER", "456DEF");
        notifications.cancelByVehicle("456DEF");
        showing(manager);
        RunningApp.push("START_PARKING", "123ABC");
        notifications.cancelAll();
        showing(manager);
    }

    private static void showing(NotificationManager manager) {
        System.out.println("notifications showing: " + manager.getActiveNotifications().length);
    }
}
