/*
 * Tests the FcmMessaging module by what its Firebase calls leave behind: the instance token it
 * resolves, the lines logged under the tags ReactNativeJS and FA, and the breadcrumbs in the next
 * Bugsnag report. Each test starts the app afresh, and log checks compare the whole text logged
 * under a tag, which Robolectric clears between tests.
 */
package ee.fennerel.pargi.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.iid.FirebaseInstanceId;

import ee.fennerel.pargi.RunningApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseModuleTest {
    /**
     * Read when the test instance is made, for comparison with what the module resolves and emits.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();
    private ReactApplicationContext context;
    private FirebaseModule firebase;

    @Before
    public void startApp() {
        context = RunningApp.start();
        firebase = (FirebaseModule) context.getNativeModule("FcmMessaging");
    }

    @Test
    public void fetchFCMTokenResolvesTheInstanceToken() {
        List<Object> resolved = new ArrayList<>();
        // resolved::add receives the single resolved value.
        firebase.fetchFCMToken(resolved::add);

        assertFalse(token.isEmpty());
        assertEquals(token, resolved.get(0));
    }

    @Test
    public void aRefreshedTokenIsEmittedToJsOnceAfterAReload() {
        // clear destroys the running context as a reload does and getReactContext builds a new one
        // with fresh modules; the expected log has one emit after the start-up line, so a module
        // of the destroyed context must not emit as well.
        ReactNativeHost host = ((ReactApplication) context.getApplicationContext()).getReactNativeHost();
        host.clear();
        host.getReactContext();
        // Starting the token service acts as a token refresh; idling the main looper runs what it
        // posted before the log is read.
        Robolectric.buildService(FBTokenRegistrationService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Running \"pargi\"emit FirebaseEvent {refreshToken=" + token + "}", logged("ReactNativeJS"));
    }

    @Test
    public void logEventWithNameLogsPlainValuesAndLeavesOutArraysAndMaps() {
        // Besides plain values this passes a null, an array and a map; the expected bundle keeps
        // plate=null, drops the array and map, and shows the int 30 as 30.0.
        firebase.logEventWithName("parking_started", JavaOnlyMap.of("zone", "A1", "paid", true, "minutes", 30,
                "plate", null, "vehicles", JavaOnlyArray.of(), "place", JavaOnlyMap.of()));

        // The order in the expected string is the Bundle's own, not the order the map was built
        // in.
        assertEquals("Logging event parking_started Bundle[{paid=true, zone=A1, plate=null, minutes=30.0}]",
                logged("FA"));
    }

    @Test
    public void setUserPropertyStringAndSetUserIdReachAnalytics() {
        firebase.setUserPropertyString("city", "Tallinn");
        firebase.setUserId("user-17");

        // logged joins both lines with nothing between, so they run together.
        assertEquals("Setting user property city=TallinnSetting user id user-17", logged("FA"));
    }

    @Test
    public void crashLogRidesAlongInTheNextErrorReport() throws Exception {
        // The text is expected among the breadcrumbs of the report made by the next
        // reportException.
        firebase.crashLog("payment screen closed");
        ((ErrorManager) context.getNativeModule("ErrorManager"))
                .reportException("Error", JavaOnlyArray.of(), 0, JavaOnlyMap.of(), args -> { });

        assertTrue(RunningApp.reports(1).get(0).get("breadcrumbs").toString().contains("payment screen closed"));
    }

    /**
     * Joins every message logged under tag, in the order logged, with no separator.
     */
    private static String logged(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg);
        }
        return lines.toString();
    }
}
