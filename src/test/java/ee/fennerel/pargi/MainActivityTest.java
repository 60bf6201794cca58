/*
 * Checks that starting MainActivity leaves each of the three native modules findable in the React
 * context under the name it reports for itself.
 */
package ee.fennerel.pargi;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheModulesFoundByName() {
        ReactApplicationContext context = RunningApp.start();
        for (String name : new String[] {"ErrorManager", "FcmMessaging", "NotificationModule"}) {
            // A missing module comes back null, and this line then fails with a
            // NullPointerException.
            assertEquals(name, context.getNativeModule(name).getName());
        }
    }
}
