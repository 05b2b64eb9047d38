/*
 * Lifecycle callbacks that count started but not yet stopped activities to find when the app
 * enters or leaves the foreground, sending analytics start and end events at each change. Its
 * state is static and is shared through the single INSTANCE.
 */
package ru.gg.dualsim;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

import ru.gg.dualsim.util.DebugLog;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static boolean foreground;
    public static final ForegroundTracker INSTANCE = new ForegroundTracker();

    /**
     * Activities that have started and not yet stopped; the list being empty means the app is in
     * the background.
     */
    private static final ArrayList<Activity> activities = new ArrayList<>();

    private ForegroundTracker() {
    }

    public final void onForeground() {
        DebugLog.log("onAppForeground");

        AnalyticsTracker.trackAppStart();
    }

    public final void onBackground() {
        DebugLog.log("onAppBackground");

        AnalyticsTracker.trackAppEnd();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first started activity means the app came to the foreground.
        activities.add(0, activity);
        // A size of 1 right after adding means nothing else was visible; moving between screens
        // sends no event as long as the next activity starts before the previous one stops.
        if (activities.size() == 1) {
            foreground = true;
            onForeground();
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // remove(Object) drops one matching entry; the end event fires only when the last started
        // activity stops.
        activities.remove(activity);
        if (activities.size() == 0) {
            foreground = false;
            onBackground();
        }

    }
}
