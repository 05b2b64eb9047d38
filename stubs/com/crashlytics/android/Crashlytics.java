// Stand-in for the Crashlytics kit: logs what it is given with android.util.Log under tag "Crashlytics".
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.c.k;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    final k core;

    Crashlytics(k core) {
        this.core = core;
    }

    /** Sets a key reported with the next crash. */
    public static void a(String key, String value) {
        Log.i(TAG, "key " + key + "=" + value);
    }

    /** Adds a line to the crash log. */
    public static void a(String message) {
        Log.i(TAG, "log " + message);
    }

    /** Reports a non-fatal exception. */
    public static void a(Throwable throwable) {
        logException(throwable);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    /** Builder of the kit. */
    public static class a_3 {
        private k core;

        public a_3 a(k core) {
            this.core = core;
            return this;
        }

        public Crashlytics a() {
            return new Crashlytics(core);
        }
    }
}
