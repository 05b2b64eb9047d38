/*
 * Tests how foreground returns turn into sessions and how the saved version turns into change
 * events. The test object registers on the event bus and counts each ForegroundEnteredEvent. The
 * session counter in AppPreferences rises only when the app comes back after five or more minutes
 * away: four minutes adds nothing, six adds one. VersionChecker records the version silently on a
 * first run and posts a sticky VersionChangedEvent when the saved version differs. Private statics
 * are read by reflection to reach the raw preferences and the bus.
 */
package ru.gg.lib.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import ru.gg.dualsim.TestState;
import ru.gg.dualsim.activity.PreferencesActivity;
import ru.gg.lib.EventBusWrapper;
import ru.gg.lib.app.ActivityTracker;
import ru.gg.lib.storage.AppPreferences;

/** Sessions counted from activity starts, and version changes across launches. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Raised once per ForegroundEnteredEvent delivered to onEventMainThread.
     */
    private int enteredEvents;

    @After
    public void tearDown() {
        EventBusWrapper.unregister(this);
        TestState.reset();
    }

    /**
     * The event bus finds this handler by its public onEventMainThread name and its event type.
     * Renaming it or making it private stops the count.
     */
    public void onEventMainThread(ActivityTracker.ForegroundEnteredEvent event) {
        enteredEvents++;
    }

    /**
     * Passing null to get works only for static fields, which is all this helper reads.
     */
    private static Object staticField(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void startedActivityCountsSessionAfterFiveMinutesAway() {
        // Registered before any activity starts, so the first foreground event is counted.
        EventBusWrapper.register(this);
        AppPreferences store = AppPreferences.instance;
        // The counter persists in preferences, so checks are made against this baseline and not
        // against absolute values.
        long before = store.getSessionCounter();

        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        assertEquals(1, enteredEvents);
        assertEquals(before + 1, store.getSessionCounter());
        assertEquals(before + 1, SessionTracker.instance.getSessionCount());

        controller.pause().stop();
        // idleFor moves the looper clock forward four minutes. On return, the foreground event
        // fires but the session counter does not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        controller.restart().resume();
        assertEquals(2, enteredEvents);
        assertEquals(before + 1, store.getSessionCounter());

        controller.pause().stop();
        // Six minutes away is past the five-minute limit, so this return counts as a new session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        controller.restart().resume();
        assertEquals(before + 2, store.getSessionCounter());
    }

    @Test
    public void versionStoredOnFirstRunAndChangeReported() throws Exception {
        EventBusWrapper.register(this);
        AppPreferences store = AppPreferences.instance;
        SharedPreferences preferences = (SharedPreferences) staticField(AppPreferences.class, "preferences");
        EventBus bus = (EventBus) staticField(EventBusWrapper.class, "bus");
        // The first launch time was already recorded when the app started.
        long firstLaunch = store.getFirstLaunchTime();
        assertTrue(firstLaunch > 0);

        // Removes the sticky event, the update time and the saved version to set up a first run.
        bus.removeStickyEvent(VersionChecker.VersionChangedEvent.class);
        preferences.edit().remove("PREF_APP_UPDATE_TIME").commit();
        store.setSavedVersion("");
        // On a first run the current version is stored with no event posted and no update time
        // set.
        VersionChecker.instance.checkVersion();
        assertEquals("1.0.0", store.getSavedVersion());
        assertNull(bus.getStickyEvent(VersionChecker.VersionChangedEvent.class));
        assertEquals(0, preferences.getLong("PREF_APP_UPDATE_TIME", 0));

        // A saved "0.9" differs from "1.0.0". The check stores the new version, posts the sticky
        // event, records an update time and leaves the first launch time unchanged.
        store.setSavedVersion("0.9");
        VersionChecker.instance.checkVersion();
        assertEquals("1.0.0", store.getSavedVersion());
        assertNotNull(bus.getStickyEvent(VersionChecker.VersionChangedEvent.class));
        assertTrue(preferences.getLong("PREF_APP_UPDATE_TIME", 0) > 0);
        assertEquals(firstLaunch, store.getFirstLaunchTime());
    }
}
