/*
 * Bridges error reporting from JavaScript to Bugsnag. The constructor starts the Bugsnag client,
 * and init then sets the release stage and the app version. The two report methods turn a JS stack
 * trace and string metadata into a native Bugsnag notification at warning or error severity.
 * getSourceMaps returns the bundled source map asset to JavaScript as one Base64 string. Each
 * bridge method that takes a callback always invokes it, so JavaScript learns when the work is
 * done.
 */
package ee.fennerel.pargi.modules;

import android.util.Base64;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.MetaData;
import com.bugsnag.android.Severity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.io.File;
import java.io.InputStream;

public class ErrorManager extends ReactContextBaseJavaModule {

    private static final String TAG = "ErrorManager";

    public ErrorManager(ReactApplicationContext reactContext) {
        super(reactContext);
        // Bugsnag starts once for each module instance, before JavaScript can call init, so init
        // only changes settings on a client that is already running.
        Bugsnag.init(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void init(ReadableMap config) {
        // The release stage is always "production". Only the version comes from JavaScript, and
        // config must hold a string under "appVersion".
        Bugsnag.setReleaseStage("production");
        Bugsnag.setAppVersion(config.getString("appVersion"));
    }

    @ReactMethod
    public void getSourceMaps(Callback cb) {
        try {
            InputStream is = getReactApplicationContext().getAssets().open("sourcemap.js");
            // available() gives the byte count the stream reports as readable without blocking.
            // The buffer is sized from it and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer, 0, size);
            is.close();
            // NO_WRAP keeps the whole encoding on one line, with no line breaks inserted.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            cb.invoke(encoded);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as a missing asset, the callback is invoked with no arguments.
            // JavaScript still gets an answer and can tell it apart from a string result.
            cb.invoke();
        }
    }

    @ReactMethod
    public void reportWarning(String name, ReadableArray stackTrace, int stackTraceId, ReadableMap meta, final Callback callback) {
        report(name, stackTrace, stackTraceId, meta, Severity.WARNING, callback);
    }

    @ReactMethod
    public void reportException(String name, ReadableArray stackTrace, int stackTraceId, ReadableMap meta, final Callback callback) {
        report(name, stackTrace, stackTraceId, meta, Severity.ERROR, callback);
    }

    @ReactMethod
    public void crash() {
        // Throws on the bridge's native thread so that a real native crash can be triggered from
        // JavaScript.
        throw new RuntimeException("Crash requested by ErrorManager.crash()");
    }

    /**
     * Copies every meta entry into a "Custom" tab and sends name as both the error class and the
     * message. Every meta value is read with getString, so meta is expected to hold only strings.
     */
    private void report(String name, ReadableArray stackTrace, int stackTraceId, ReadableMap meta, Severity incidentLevel, Callback callback) {
        // stackTraceId unused currently
        MetaData clientMeta = new MetaData();
        ReadableMapKeySetIterator it = meta.keySetIterator();

        while (it.hasNextKey()) {
            String key = it.nextKey();
            clientMeta.addToTab("Custom", key, meta.getString(key));
        }

        Bugsnag.notify(
            name,
            name,
            stackTraceToStackTraceElement(stackTrace),
            incidentLevel,
            clientMeta
        );

        // Runs after notify returns, so JavaScript learns that the report was handed to Bugsnag.
        callback.invoke();
    }

    private StackTraceElement[] stackTraceToStackTraceElement(ReadableArray stackTrace) {
        StackTraceElement[] elements = new StackTraceElement[stackTrace.size()];
        for(int i = 0; i < stackTrace.size(); i++) {
            ReadableMap line = stackTrace.getMap(i);
            Integer lineNumber = 0;
            String methodName = "unknown";
            String file = "file";

            if (line.hasKey("methodName")) methodName = line.getString("methodName");
            if (line.hasKey("file")) file = line.getString("file");
            if (line.hasKey("lineNumber")) lineNumber = line.getInt("lineNumber");

            // File is used only to strip the directories through getName; the filesystem is never
            // touched.
            File sourceMapFile = new File(file);

            elements[i] = new StackTraceElement("ReactJS", methodName, sourceMapFile.getName(), lineNumber);
        }

        return elements;
    }

    /**
     * Renders one entry per frame: the method name, then an indented "file:line". ":column" is
     * added only when column is present and not null, for example "render\n
     * index.bundle:12:7\n". Missing keys are left blank here, not given defaults.
     */
    private String stackTraceToString(ReadableArray stackTrace) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < stackTrace.size(); i++) {
            ReadableMap line = stackTrace.getMap(i);
            if (line.hasKey("methodName")) builder.append(line.getString("methodName"));

            builder.append("\n    ");

            if (line.hasKey("file")) builder.append(new File(line.getString("file")).getName());

            builder.append(":");

            if (line.hasKey("lineNumber")) builder.append(line.getInt("lineNumber"));

            if (line.hasKey("column") && !line.isNull("column")) {
                builder.append(":");
                builder.append(line.getInt("column"));
            }
            builder.append("\n");
        }

        return builder.toString();
    }
}
