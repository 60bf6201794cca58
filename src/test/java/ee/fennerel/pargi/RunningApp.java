/*
 * Helpers the Robolectric tests share. start builds MainActivity and returns the React context the
 * app's host made, push starts the Firebase message service with a parking message, and reports
 * polls the cache folder for the error files Bugsnag writes. Tests call start first, then drive
 * modules, push messages and read reports.
 */
package ee.fennerel.pargi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;

import ee.fennerel.pargi.modules.FBMessageService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the app on an offline device, delivers push messages and reads what Bugsnag keeps. */
public final class RunningApp {

    public static ReactApplicationContext start() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the device is offline, which the tests rely on for Bugsnag to
        // keep reports on disk where reports() reads them.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // setup drives the activity through its start-up lifecycle, so the host has built its
        // context and modules by the time the next line asks for it.
        Robolectric.buildActivity(MainActivity.class).setup();
        return ((ReactApplication) app).getReactNativeHost().getReactContext();
    }

    /** Delivers a push message as Firebase does, a second after the last one. */
    public static FBMessageService push(String type, String vehicle) {
        // A second per push gives each message a later clock time than the one before, so two
        // pushes never share a time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // title and vehicle both carry the plate, and autoCancel is the string true, since push
        // data values are strings.
        Intent message = new Intent().putExtra("title", vehicle).putExtra("body", "Zone A1")
                .putExtra("type", type).putExtra("vehicle", vehicle).putExtra("autoCancel", "true");
        // get returns the service that handled the message, so callers can ask it for the
        // notification id it used.
        return Robolectric.buildService(FBMessageService.class, message).create().startCommand(0, 1).get();
    }

    /** Waits until Bugsnag has written {@code count} whole reports under bugsnag-errors/, oldest first. */
    public static List<JSONObject> reports(int count) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bugsnag-errors");
        // Up to 100 tries 100 ms apart, about ten seconds; sleeping first gives the writer a head
        // start.
        for (int tries = 0; tries < 100; tries++) {
            Thread.sleep(100);
            List<JSONObject> reports = new ArrayList<>();
            try {
                // listFiles gives null while the folder does not exist yet, and sorting null
                // throws; that, like a half-written file that fails to parse, lands in the catch
                // and tries again.
                File[] files = dir.listFiles();
                Arrays.sort(files);
                for (File file : files) {
                    reports.add(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
                }
            } catch (Exception notYetWritten) {
                continue;
            }
            // More files than count are all returned, so callers index from the front.
            if (reports.size() >= count) {
                return reports;
            }
        }
        throw new AssertionError("Bugsnag kept fewer than " + count + " reports");
    }
}
