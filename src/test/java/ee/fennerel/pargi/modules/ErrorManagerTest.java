/*
 * Tests the ErrorManager module by calling its methods as JS would and then reading the Bugsnag
 * reports it leaves on disk through RunningApp.reports. Each test starts a fresh app in @Before
 * and gathers callback arguments in one list, so a test can check both what was reported and that
 * JS was called back exactly once. The source map tests compare the callback's value with the
 * asset file, or expect no value at all when the asset cannot be read.
 */
package ee.fennerel.pargi.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import ee.fennerel.pargi.RunningApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorManagerTest {
    /**
     * Each invoke adds its whole argument array, so get(0)[0] is the first argument of the first
     * call and an empty array means a call with no arguments.
     */
    private final List<Object[]> callbacks = new ArrayList<>();
    private ErrorManager errors;

    @Before
    public void startApp() {
        errors = (ErrorManager) RunningApp.start().getNativeModule("ErrorManager");
    }

    @Test
    public void reportWarningIsKeptWithTheVersionAndStageFromInitThenCallsBack() throws Exception {
        // init comes first so its appVersion shows in the warning's report; the release stage is
        // expected to be production although init gave none.
        errors.init(JavaOnlyMap.of("appVersion", "2.4.1"));
        errors.reportWarning("Slow", JavaOnlyArray.of(), 0, JavaOnlyMap.of(), callbacks::add);

        // reports(1) waits until at least one report file exists and parses.
        JSONObject report = RunningApp.reports(1).get(0);
        JSONObject app = report.getJSONObject("app");
        assertEquals("warning", report.get("severity"));
        assertEquals("2.4.1 production", app.get("version") + " " + app.get("releaseStage"));
        assertEquals(1, callbacks.size());
    }

    @Test
    public void getSourceMapsHandsOnTheAssetAsBase64() throws Exception {
        errors.getSourceMaps(callbacks::add);

        // Read from the source tree, so the test must run with the app's module folder as its
        // working directory.
        byte[] asset = Files.readAllBytes(Paths.get("src/main/assets/sourcemap.js"));
        // Standard Base64 of the whole file, with padding and no line breaks.
        assertEquals(Base64.getEncoder().encodeToString(asset), callbacks.get(0)[0]);
    }

    @Test
    public void getSourceMapsCallsBackWithNothingWithoutTheAsset() {
        // This context hands out a fresh AssetManager with no app assets added, so the source map
        // cannot be opened and the callback should get no arguments.
        new ErrorManager(new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        }).getSourceMaps(callbacks::add);

        assertEquals(0, callbacks.get(0).length);
    }

    @Test
    public void reportExceptionKeepsTheStackAndMetaThenCallsBack() throws Exception {
        JavaOnlyArray stack = JavaOnlyArray.of(
                JavaOnlyMap.of("methodName", "startParking", "file", "/data/index.android.bundle", "lineNumber", 42),
                JavaOnlyMap.of());
        errors.reportException("TypeError", stack, 7, JavaOnlyMap.of("screen", "Map"), callbacks::add);

        JSONObject report = RunningApp.reports(1).get(0);
        JSONObject exception = report.getJSONArray("exceptions").getJSONObject(0);
        assertEquals("TypeError error", exception.get("errorClass") + " " + report.get("severity"));
        // Method names gain the ReactJS. prefix and files keep only their last path part, so
        // /data/index.android.bundle becomes index.android.bundle.
        assertEquals("[{\"method\":\"ReactJS.startParking\",\"file\":\"index.android.bundle\",\"lineNumber\":42},"
                + "{\"method\":\"ReactJS.unknown\",\"file\":\"file\",\"lineNumber\":0}]",
                exception.getJSONArray("stacktrace").toString());
        // The map passed fourth to reportException ends up under metaData.Custom.
        assertEquals("{\"screen\":\"Map\"}", report.getJSONObject("metaData").get("Custom").toString());
        assertEquals(1, callbacks.size());
    }

    @Test
    public void crashIsKeptAsAnUnhandledReport() throws Exception {
        // crash runs on its own thread so what it throws ends that thread, not the test.
        Thread moduleThread = new Thread(errors::crash);
        moduleThread.start();
        moduleThread.join();

        JSONObject report = RunningApp.reports(1).get(0);
        assertTrue(report.getBoolean("unhandled"));
        // The error class is the Java exception's, not a name given by JS as in reportException.
        assertEquals("java.lang.RuntimeException",
                report.getJSONArray("exceptions").getJSONObject(0).get("errorClass"));
    }
}
