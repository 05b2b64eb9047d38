/*
 * Checks, under Robolectric, the analytics events the app logs under the "Analytics" tag when its
 * first activity starts and its last one stops. It also checks that the handler CrashHandler
 * installs drops the "Reply: Results have already been set" IllegalStateException and passes other
 * uncaught exceptions to its fallback. Events are read back from ShadowLog, so a test clears the
 * log before it acts. TestState.reset after each test restores the singletons, the bus and the
 * default handler.
 */
package ru.gg.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import ru.gg.dualsim.activity.MainActivity;
import ru.gg.dualsim.util.CrashHandler;

/** Start and end events with the configuration, and the crash filter. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    @After
    public void tearDown() {
        TestState.reset();
    }

    /**
     * Collects the message of each log entry under the "Analytics" tag, in logging order.
     */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) hits.add(item.msg);
        return hits;
    }

    @Test
    public void firstStartedAndLastStoppedActivitySendEvents() {
        // Marks the first-start configuration as done and stores modes only for slot 1 calls and
        // slot 0 SMS. The other two entries keep None, which the event must still report.
        AppPreferences.getInstance().setInitialConfSet(true);
        AppPreferences.getInstance().setRingPlayMode(1, RingerPlayMode.System);
        AppPreferences.getInstance().setAlertPlayMode(0, RingerPlayMode.SetDefault);
        // Drops entries logged before the activities exist, so the counts below see only what the
        // activities cause.
        ShadowLog.clear();

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // With the second activity still started, stopping the first sends no end event. The one
        // hit is the start event.
        first.pause().stop();
        assertEquals(1, hits().size());
        String start = hits().get(0);
        assertTrue(start, start.contains("action=Application Start"));
        assertTrue(start, start.contains("ringtone_mode_1=None, ringtone_mode_2=System, sms_mode_1=SetDefault, sms_mode_2=None"));
        assertTrue(start, start.contains("ringtone_configuration=null") && start.contains("is_accessibility_enabled=false"));

        // Only the stop of the last started activity sends the end event, which again carries the
        // slot modes.
        second.pause().stop();
        assertEquals(2, hits().size());
        assertTrue(hits().get(1).contains("action=Application End"));
        assertTrue(hits().get(1).contains("ringtone_mode_2=System"));
    }

    @Test
    public void crashFilterDropsOnlyTheResultsAlreadySetError() throws InterruptedException {
        final List<Throwable> passedOn = new ArrayList<>();
        // Keeps the fallback CrashHandler held before this test, so the finally block can restore
        // it.
        Thread.UncaughtExceptionHandler saved = CrashHandler.getDefaultHandler(CrashHandler.INSTANCE);
        // The recording handler is made the default before install, so install takes it as the
        // fallback it passes exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        CrashHandler.INSTANCE.install();
        try {
            RuntimeException dropped = new IllegalStateException("Reply: Results have already been set");
            RuntimeException other = new IllegalStateException("Results have not been set");
            RuntimeException noMessage = new NullPointerException();
            // Each exception is thrown on its own thread and joined, so the handler finishes
            // before the next one. The NullPointerException has no message, which covers a null
            // message in the filter's check.
            for (final RuntimeException e : new RuntimeException[]{dropped, other, noMessage}) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        throw e;
                    }
                };
                thread.start();
                thread.join();
            }
            // Only the dropped exception is missing, and the other two arrive in the order they
            // were thrown.
            assertEquals(2, passedOn.size());
            assertSame(other, passedOn.get(0));
            assertSame(noMessage, passedOn.get(1));
        } finally {
            // Restores the saved fallback first, so the install that follows wraps it and no
            // longer wraps the recording handler.
            Thread.setDefaultUncaughtExceptionHandler(saved);
            CrashHandler.INSTANCE.install();
        }
    }
}
