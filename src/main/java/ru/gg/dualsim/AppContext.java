/*
 * Keeps the application Context in a static field; setContext must run first, or getContext
 * returns null and getString throws a NullPointerException.
 */
package ru.gg.dualsim;

import android.content.Context;

public class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
