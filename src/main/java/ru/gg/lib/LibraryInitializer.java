package ru.gg.lib;

import android.app.Application;
import android.text.TextUtils;

import ru.gg.lib.app.ActivityTracker;
import ru.gg.lib.app.AppContextHolder;
import ru.gg.lib.app.RatePromoManager;
import ru.gg.lib.session.SessionTracker;
import ru.gg.lib.session.VersionChecker;
import ru.gg.lib.util.Log;

/**
 * Initializes library.
 */
public final class LibraryInitializer {
  public static final Installer instance = new Installer();

  public static final class Installer {

    private Installer() {
    }

    private void verifyDependencies() {
      // Touch required singletons so that their classes get initialized
      VersionChecker.instance.getClass();
      SessionTracker.instance.getClass();
    }

    /**
     * Must run once. A second call reaches RatePromoManager.init, which throws AssertionError when
     * an instance already exists.
     */
    public void init(Application application) {
      // Save references to application context
      AppContextHolder.instance.setContext(application.getApplicationContext());

      // Init Rate Promo Manager
      RatePromoManager.init(application.getApplicationContext());

      verifyDependencies();
      VersionChecker.instance.checkVersion();

      // Register activity lifecycle callbacks to count started activities.
      application.registerActivityLifecycleCallbacks(ActivityTracker.instance);

      // This check runs last, so when it throws, every earlier step has already taken effect.
      if (TextUtils.isEmpty(Log.instance.getAppTag())) {
        throw new RuntimeException("Please set up Log.APP_TAG");
      }
    }

  }
}
