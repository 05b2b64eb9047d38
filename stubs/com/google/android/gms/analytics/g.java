// Stand-in for Google Analytics' Tracker: logs each hit it is sent, with its fields, under tag "Analytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class g {
    g() {
    }

    /** Turns uncaught-exception reporting on or off; crashes are not reported here. */
    public void c(boolean enabled) {
    }

    /** Sends one hit. */
    public void a(Map<String, String> hit) {
        Log.i("Analytics", "hit " + hit);
    }
}
