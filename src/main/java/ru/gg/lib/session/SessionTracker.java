/*
 * Counts app sessions. On each foreground entry it reloads the stored count and starts a new
 * session if no activity time is recorded in this process or more than five minutes passed since
 * the last foreground exit. A new session stores the count and posts SessionStartedEvent. The
 * singleton registers itself with the event bus when the class loads, so its handlers receive
 * events only after the class is first used.
 */
package ru.gg.lib.session;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import ru.gg.lib.EventBusWrapper;
import ru.gg.lib.app.ActivityTracker;
import ru.gg.lib.storage.AppPreferences;

public final class SessionTracker {

    public static final SessionTracker instance = new SessionTracker();

    /**
     * Zero until the first foreground entry or exit in this process, and zero forces a new
     * session.
     */
    private static long lastActivityTime;

    private static long sessionCount;

    private final static long sessionTimeout = TimeUnit.MINUTES.toMillis(5);

    private static long lastUpdateTime;

    public static final class SessionStartedEvent {

        public final static SessionStartedEvent instance = new SessionStartedEvent();

        private SessionStartedEvent() {}
    }

    static {
        // Runs after instance is assigned on the line above; the order matters, because
        // registering a null instance would fail.
        EventBusWrapper.register(instance);
    }

    private SessionTracker() {}

    private final void storeSessionCount(long counter) {
        AppPreferences.instance.setSessionCounter(counter);
        // The event carries no data; subscribers read getSessionCount() themselves.
        EventBusWrapper.post(SessionStartedEvent.instance);
    }

    private final void checkSession() {
        // elapsedRealtime is unaffected by wall-clock changes. Example: left at 100000 ms and back
        // at 400001 ms gives 300001 > 300000, so a new session starts.
        if (lastActivityTime == 0 || SystemClock.elapsedRealtime() - lastActivityTime > sessionTimeout) {
            // start new session
            sessionCount++;
            storeSessionCount(sessionCount);
        }
    }

    public final long getSessionCount() {
        return sessionCount;
    }

    public final void onEventMainThread(ActivityTracker.ForegroundLeftEvent e) {
        lastActivityTime = SystemClock.elapsedRealtime();
    }

    public final void onEventMainThread(ActivityTracker.ForegroundEnteredEvent e) {
        // Reloading from preferences first lets the count continue across process restarts; the
        // first session ever becomes 1.
        sessionCount = AppPreferences.instance.getSessionCounter();
        checkSession();
        lastActivityTime = SystemClock.elapsedRealtime();
        lastUpdateTime = System.currentTimeMillis();
    }
}
