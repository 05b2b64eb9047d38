/*
 * Prefixes each message with a fixed tag and passes it, or a throwable, to Crashlytics.a; skip
 * does nothing with its text.
 */
package ru.gg.dualsim.util;

public class DebugLog {
    public static void log(String s) {
        logWithTag("DualSimRingtone", s);
    }

    private static void logWithTag(String tag, String s) {
        com.crashlytics.android.Crashlytics.a(tag + " " + s);
    }

    @SuppressWarnings("unused")
    public static void skip(String text) { }

    public static void logException(Throwable e) {
        com.crashlytics.android.Crashlytics.a(e);
    }
}
