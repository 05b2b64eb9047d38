/*
 * Checks that the Application Robolectric creates from the manifest is DualSim, and that its
 * onCreate set up each singleton, the uncaught-exception filter and the path for the analytics
 * start event.
 */
package ru.gg.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ru.gg.dualsim.activity.MainActivity;
import ru.gg.dualsim.util.DualSimHelper;
import ru.gg.lib.app.RatePromoManager;
import ru.gg.lib.util.LogConfig;

/** The Application named in the manifest starts to the end. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void onCreateRunsToTheEnd() {
        // Clearing the log leaves only entries written after this point, such as the ones the
        // activity below causes.
        ShadowLog.clear();
        assertTrue(RuntimeEnvironment.getApplication() instanceof DualSim);

        // every step of onCreate took effect
        assertNotNull(AppPreferences.getInstance());
        assertNotNull(RatePromoManager.getInstance());
        assertNotNull(DualSimHelper.get());
        // The filter is matched by its class name.
        assertEquals("ru.gg.dualsim.util.Filter", Thread.getDefaultUncaughtExceptionHandler().getClass().getName());

        // a started activity sends the analytics start event
        Robolectric.buildActivity(MainActivity.class).setup();
        // Any entry under the tag that contains "Application Start" is enough. The loop ORs the
        // matches, so other entries and repeats do not fail the test.
        boolean startEvent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            startEvent |= item.msg.contains("Application Start");
        }
        assertTrue(startEvent);
    }
}
