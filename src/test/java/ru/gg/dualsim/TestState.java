package ru.gg.dualsim;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric keeps static state between tests of one run, but the app's singletons may be set up
 * once per process. Each test class clears them after every test, so the next test's DualSim start
 * runs as on a fresh process.
 */
public final class TestState {
    private TestState() {
    }

    public static void reset() {
        try {
            set("ru.gg.dualsim.AppPreferences", "instance", null);
            set("ru.gg.dualsim.util.DualSimHelper", "INSTANCE", null);
            set("ru.gg.lib.app.RatePromoManager", "instance", null);
            set("ru.gg.dualsim.util.font.TypefaceCache", "instance", null);
            set("ru.gg.dualsim.service.DualSimService", "running", false);
            set("ru.gg.dualsim.receiver.CallReceiver", "lastCallState", -1);
            set("ru.gg.dualsim.receiver.CallReceiver", "savedRingVolume", -1);
            set("ru.gg.dualsim.receiver.CallReceiver", "savedMusicVolume", -1);
            set("ru.gg.lib.session.SessionTracker", "lastActivityTime", 0L);
            ((List<?>) get("ru.gg.dualsim.ForegroundTracker", "activities")).clear();
            ((List<?>) get("ru.gg.lib.app.ActivityTracker", "activities")).clear();
            // SessionTracker subscribes once, at its class init: touch it first, keep it on the new bus
            Object sessionTracker = ru.gg.lib.session.SessionTracker.instance;
            // activities of earlier tests stay subscribed to the bus
            set("ru.gg.lib.EventBusWrapper", "bus", null);
            ru.gg.lib.EventBusWrapper.register(sessionTracker);
            // undo CrashHandler.install, or the next start saves the filter as its own fallback
            Thread.setDefaultUncaughtExceptionHandler(ru.gg.dualsim.util.CrashHandler.getDefaultHandler(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String className, String name) throws ReflectiveOperationException {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(String className, String name) throws ReflectiveOperationException {
        return field(className, name).get(null);
    }

    private static void set(String className, String name, Object value) throws ReflectiveOperationException {
        field(className, name).set(null, value);
    }
}
