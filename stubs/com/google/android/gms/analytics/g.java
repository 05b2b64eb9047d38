// Stand-in for Google Analytics' Tracker: logs each hit it is sent, with its fields, under tag "Analytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class g {
    private final int configResId;
    private boolean exceptionReporting;

    g(int configResId) {
        this.configResId = configResId;
    }

    /** Turns uncaught-exception reporting on or off. */
    public void c(boolean enabled) {
        exceptionReporting = enabled;
    }

    /** Sends one hit. */
    public void a(Map<String, String> hit) {
        Log.i("Analytics", "hit " + hit);
    }
}
