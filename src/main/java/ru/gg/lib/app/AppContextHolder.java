/*
 * Holds an application context in a static field behind a singleton; getContext returns null until
 * setContext is called.
 */
package ru.gg.lib.app;

import android.content.Context;

public final class AppContextHolder {
  public static final AppContextHolder instance = new AppContextHolder();
  private static Context appContext;

  private AppContextHolder() {
  }

  public final Context getContext() {
    return appContext;
  }

  public final void setContext(Context context) {
    appContext = context;
  }
}
