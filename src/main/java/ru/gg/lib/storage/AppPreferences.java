/*
 * Wraps one private SharedPreferences file holding the session counter, the saved version string,
 * the update time and the first-launch time. The file is opened in the static initializer through
 * AppContextHolder, so that context must be available before this class is first used. Writes use
 * apply, so they are queued, not written synchronously.
 */
package ru.gg.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import ru.gg.lib.app.AppContextHolder;

public final class AppPreferences {

    public static final AppPreferences instance = new AppPreferences();

    private static final SharedPreferences preferences;

    private static String sessionCounterKey;
    private static String savedVersionKey;
    private static String updateTimeKey;
    private static String firstLaunchKey;

    static {
        // The static block runs after instance is created above, which works because the
        // constructor doesn't touch preferences.
        preferences = AppContextHolder.instance.getContext().getSharedPreferences("ru.gg.lib-settings", Context.MODE_PRIVATE);

        sessionCounterKey = "PREF_SESSION_COUNTER";
        savedVersionKey = "PREF_SAVED_APP_VERSION";
        updateTimeKey = "PREF_APP_UPDATE_TIME";
        firstLaunchKey = "PREF_APP_FIRST_LAUNCHED";
    }

    private AppPreferences() {}

    public final long getSessionCounter() {
        // Returns 0 when the counter was never stored, so the first session SessionTracker counts
        // is 1.
        return preferences.getLong(sessionCounterKey, 0L);
    }

    public final void setSessionCounter(long counter) {
        preferences.edit().putLong(sessionCounterKey, counter).apply();
    }

    public final void setSavedVersion(String value) {
        // A null value throws here instead of being stored.
        Intrinsics.checkParameterIsNotNull(value, "value");
        preferences.edit().putString(savedVersionKey, value).apply();
    }

    public final String getSavedVersion() {
        return preferences.getString(savedVersionKey, "");
    }

    public final void setUpdateTime(long time) {
        preferences.edit().putLong(updateTimeKey, time).apply();
    }

    public final long getFirstLaunchTime() {
        // Returns 0 when the time was never stored; VersionChecker relies on this to write the
        // time only once.
        return preferences.getLong(firstLaunchKey, 0);
    }

    public final void setFirstLaunchTime(long time) {
        preferences.edit().putLong(firstLaunchKey, time).apply();
    }
}
