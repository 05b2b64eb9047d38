/*
 * Tracks started activities to tell when the app enters and leaves the foreground, and posts a
 * singleton event on the shared event bus at each change. It works only once registered as the
 * application's lifecycle callbacks, and only the started and stopped callbacks do any work. The
 * list and flag are static, so every reference sees the same state.
 */
package ru.gg.lib.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

import ru.gg.lib.EventBusWrapper;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
  public static final ActivityTracker instance = new ActivityTracker();
  private static final ArrayList<Activity> activities = new ArrayList<>();
  private static boolean inForeground;

  private ActivityTracker() {
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // New activities go to the front of the list. A size of one after the add means the list was
    // empty, which marks the move from background to foreground.
    activities.add(0, activity);
    if (activities.size() == 1) {
      // First started activity: the app entered the foreground.
      inForeground = true;
      EventBusWrapper.post(ForegroundEnteredEvent.instance);
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
    activities.remove(activity);
    if (activities.size() == 0) {
      // There are no more activities left in foreground task
      inForeground = false;
      EventBusWrapper.post(ForegroundLeftEvent.instance);
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  public static final class ForegroundEnteredEvent {
    public static final ForegroundEnteredEvent instance = new ForegroundEnteredEvent();

    private ForegroundEnteredEvent() {}
  }

  public static final class ForegroundLeftEvent {
    public static final ForegroundLeftEvent instance = new ForegroundLeftEvent();

    private ForegroundLeftEvent() {}
  }

}
