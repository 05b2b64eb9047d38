// Stand-in for Google Analytics' entry point (GoogleAnalytics): hands out a tracker that logs hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class c {
    private static c instance;

    private c() {
    }

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /** Builds a tracker from the tracker configuration resource. */
    public g a(int configResId) {
        return new g();
    }
}
