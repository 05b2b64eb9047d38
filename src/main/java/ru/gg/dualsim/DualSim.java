/*
 * Application entry point whose onCreate sets up logging, the global context, crash reporting,
 * preferences, analytics, locale, library helpers, fonts and ads. It then registers foreground
 * tracking and calls DualSimService.Companion.startIfEnabled. The order matters:
 * AppPreferences.init must come before AnalyticsTracker use and before the getLanguage call, and
 * the lifecycle callbacks are registered only after the tracker exists.
 */
package ru.gg.dualsim;

import a.a.a.a.c;
import a.a.a.a.f;

import android.app.Application;

import com.crashlytics.android.c.k;
import com.google.android.gms.ads.MobileAds;

import ru.gg.dualsim.service.DualSimService;
import ru.gg.dualsim.util.CrashHandler;
import ru.gg.dualsim.util.DualSimHelper;
import ru.gg.dualsim.util.FontUtils;
import ru.gg.lib.util.LibSetup;
import ru.gg.lib.util.LocaleUtils;
import ru.gg.lib.util.LogConfig;

public class DualSim extends Application {

    private void startSimService() {
        DualSimService.Companion.startIfEnabled();
    }

    /**
     * Hands a builder-made Crashlytics configuration to c.a; the f callback's a(c) overload
     * installs CrashHandler.INSTANCE, while the a(Exception) overload does nothing, so a failure
     * leaves no handler installed.
     */
    private void initCrashlytics() {
        k kit = new k.a_2()
                .a(false)
                .a();
        c.a(
                new c.a_2(this)
                        .a(
                                new com.crashlytics.android.Crashlytics.a_3()
                                        .a(kit)
                                        .a())
                        .a(new f<c>() {
                            @Override
                            public void a(c result) {
                                CrashHandler.INSTANCE.install();
                            }

                            @Override
                            public void a(Exception exception) {
                            }
                        })
                        .a());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogConfig.INSTANCE.setTag("DualSimRingtone");
        LogConfig.INSTANCE.setVerbose(false);
        LogConfig.INSTANCE.setEnabled(true);

        // Set before everything else, so any later step that calls AppContext.getContext gets a
        // non-null value.
        AppContext.setContext(getApplicationContext());

        initCrashlytics();

        LibSetup.init();

        // Must come before AnalyticsTracker and AppPreferences.getInstance below, since
        // getInstance throws AssertionError until init has run.
        AppPreferences.init(this);

        AnalyticsTracker.init(this);

        LocaleUtils.applyLanguage(getBaseContext(), AppPreferences.getInstance().getLanguage());

        ru.gg.lib.LibraryInitializer.instance.init(this);

        DualSimHelper.init(this);

        FontUtils.loadTypefaces();

        MobileAds.initialize(
                this,
                "ca-app-pub-0000000000000000~0000000000");

        // Registered after AnalyticsTracker.init because the first activity start calls
        // trackAppStart, which needs the tracker to exist.
        registerActivityLifecycleCallbacks(ForegroundTracker.INSTANCE);

        LogConfig.INSTANCE.log("onCreate");

        startSimService();
    }
}
