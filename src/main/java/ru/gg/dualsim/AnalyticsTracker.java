/*
 * Sends analytics events and Crashlytics keys that describe the app's ringtone and SMS setup. All
 * state is the static analytics and tracker pair set by init, so init must run before any track
 * method or each of them dereferences a null tracker. The app start and end events share
 * addConfigParams, which reads the current settings from AppPreferences at call time.
 * reportCrashlyticsState separately copies the song URIs and play modes of slots 0 and 1 into
 * Crashlytics keys.
 */
package ru.gg.dualsim;

import android.app.Application;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;

import ru.gg.dualsim.util.Permissions;

public class AnalyticsTracker {

    private static c analytics;
    private static g tracker;

    public static void trackAppStart() {
        d.a_2 builder = new d.a_2()
                .a("app_state")
                .b("Application Start");
        // Settings are read when the event is built, so the event holds the configuration at the
        // moment the app became visible.
        addConfigParams(builder);
        tracker.a(builder.a());
    }

    public static void init(Application app) {
        analytics = c.a(app);
        tracker = analytics.a(R.xml.analytics);
        tracker.c(true);
    }

    /**
     * Adds eight key/value parameters: the system ringtone and SMS configurations, the
     * accessibility flag, and the ring and alert play modes of slots 0 and 1.
     */
    private static void addConfigParams(d.a_2 builder) {
        // String.valueOf turns an unset configuration into the text "null" instead of throwing,
        // since the getter returns null when nothing is stored.
        builder.a("ringtone_configuration", String.valueOf(AppPreferences.getInstance().getRingtoneSystemConf()));
        builder.a("sms_configuration", String.valueOf(AppPreferences.getInstance().getSmsSystemConf()));
        builder.a("is_accessibility_enabled", String.valueOf(Permissions.INSTANCE.isAccessibilityEnabled()));

        // The play-mode getters never return null (an unset mode reads as None), so calling name()
        // here is fine even for an unconfigured slot.
        builder.a("ringtone_mode_1", AppPreferences.getInstance().getRingPlayMode(0).name());
        builder.a("ringtone_mode_2", AppPreferences.getInstance().getRingPlayMode(1).name());
        builder.a("sms_mode_1", AppPreferences.getInstance().getAlertPlayMode(0).name());
        builder.a("sms_mode_2", AppPreferences.getInstance().getAlertPlayMode(1).name());
    }

    /**
     * Carries only the preference name as the label, with no configuration parameters, unlike the
     * start and end events.
     */
    public static void trackPreferenceChange(String preferenceName) {
        tracker.a(new d.a_2()
                .a("ui_action")
                .b("pref_changed")
                .c(preferenceName)
                .a());
    }

    public static void trackAppEnd() {
        d.a_2 builder = new d.a_2()
                .a("app_state")
                .b("Application End");
        // Same parameters as the start event, so the start and end events can be compared.
        addConfigParams(builder);
        tracker.a(builder.a());
    }

    /**
     * Song getters return null for a slot set to silent or never set, so those keys are passed a
     * null value.
     */
    public static void reportCrashlyticsState() {
        com.crashlytics.android.Crashlytics.a("DualSim.ring_0", AppPreferences.getInstance().getRingSong(0));
        com.crashlytics.android.Crashlytics.a("DualSim.ring_1", AppPreferences.getInstance().getRingSong(1));
        com.crashlytics.android.Crashlytics.a("DualSim.alert_0", AppPreferences.getInstance().getAlertSong(0));
        com.crashlytics.android.Crashlytics.a("DualSim.alert_1", AppPreferences.getInstance().getAlertSong(1));

        // toString gives the same constant name that addConfigParams gets from name(), because
        // RingerPlayMode does not override it.
        com.crashlytics.android.Crashlytics.a("DualSim.ring_mode_0", AppPreferences.getInstance().getRingPlayMode(0).toString());
        com.crashlytics.android.Crashlytics.a("DualSim.ring_mode_1", AppPreferences.getInstance().getRingPlayMode(1).toString());
        com.crashlytics.android.Crashlytics.a("DualSim.alert_mode_0", AppPreferences.getInstance().getAlertPlayMode(0).toString());
        com.crashlytics.android.Crashlytics.a("DualSim.alert_mode_1", AppPreferences.getInstance().getAlertPlayMode(1).toString());
    }
}
