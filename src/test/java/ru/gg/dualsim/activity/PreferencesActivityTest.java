/*
 * Drives the preferences activity under Robolectric with two phone slots and checks what each
 * preference change does to the saved per-slot modes, to the service and to the analytics log.
 * Each test fills AppPreferences first and only then opens the screen through open(), which runs
 * the activity lifecycle and drains the main looper. Preferences are looked up by key in the
 * PreferenceFragment placed at android.R.id.content. tracked() scans the log captured since setUp
 * for the matching pref_changed event.
 */
package ru.gg.dualsim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.R;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.TestState;
import ru.gg.dualsim.service.DualSimService;
import ru.gg.dualsim.sound.RingtoneVendor;

/** The work-mode preferences screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    private Application app;
    private AppPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = AppPreferences.getInstance();
        // Two slots, so that slot indexes 0 and 1 both exist for the per-slot settings.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        // Clears captured log lines so tracked() only sees events from the current test.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    private PreferencesActivity open() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Runs work the activity posted to the main looper during setup, so preference values are
        // loaded before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragment fragment(PreferencesActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Preference find(PreferencesActivity activity, String key) {
        return fragment(activity).findPreference(key);
    }

    /**
     * True when any line logged under the Analytics tag carries both action=pref_changed and
     * label= followed by the key.
     */
    private static boolean tracked(String key) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains("action=pref_changed") && item.msg.contains("label=" + key)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void callModeChangeSwitchesOnlyActiveSlots() {
        preferences.setRingPlayMode(0, RingerPlayMode.PlayManually);
        preferences.setRingPlayMode(1, RingerPlayMode.None);
        // Slot 0 holds PlayManually and slot 1 holds None, so the shared change below must reach
        // slot 0 and skip slot 1.
        PreferencesActivity activity = open();

        ((ListPreference) find(activity, "PREF_SHARED_CALL_MODE")).setValue(RingerPlayMode.SetDefault.name());

        assertEquals(RingerPlayMode.SetDefault, preferences.getRingPlayMode(0));
        assertEquals(RingerPlayMode.None, preferences.getRingPlayMode(1));
        assertTrue(tracked("PREF_SHARED_CALL_MODE"));
    }

    @Test
    public void smsModeWithoutPermissionAndServiceSwitch() {
        // RECEIVE_SMS is refused while the phone permission is granted and one SIM is active in
        // slot 0, so the screen has a SIM to act on but lacks the SMS permission.
        shadowOf(app).denyPermissions(Manifest.permission.RECEIVE_SMS);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        // A PlayManually call mode for slot 0 is one of the choices that DualSimServiceTest shows
        // is enough for the service to start.
        preferences.setRingPlayMode(0, RingerPlayMode.PlayManually);
        preferences.setAlertPlayMode(0, RingerPlayMode.SetDefault);
        preferences.setAlertPlayMode(1, RingerPlayMode.System);
        PreferencesActivity activity = open();

        // SetDefault needs the SMS permission and is turned off; System follows the new mode
        ((ListPreference) find(activity, "PREF_SHARED_SMS_MODE")).setValue(RingerPlayMode.PlayManually.name());
        assertEquals(RingerPlayMode.None, preferences.getAlertPlayMode(0));
        assertEquals(RingerPlayMode.PlayManually, preferences.getAlertPlayMode(1));
        assertTrue(tracked("PREF_SHARED_SMS_MODE"));
        // The shared SMS change also started DualSimService.
        assertEquals(DualSimService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the service is allowed to run until the user switches it off
        ((CheckBoxPreference) find(activity, "service_enabled")).setChecked(false);
        // Unchecking service_enabled stops DualSimService, and the next stopped-service intent
        // names it.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(DualSimService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(tracked("service_enabled"));
    }

    @Test
    public void ringModeDialogShowsSystemRowsOnlyWithVendorConfig() {
        // No ringtone vendor is saved yet, so the system-name row is hidden.
        assertEquals(View.GONE, systemRowVisibility(open()));
        preferences.setRingtoneSystemConf(RingtoneVendor.Qualcomm);
        // A fresh activity is opened after saving the vendor, so the dialog is built with Qualcomm
        // already in the preferences.
        assertEquals(View.VISIBLE, systemRowVisibility(open()));
    }

    private static int systemRowVisibility(PreferencesActivity activity) {
        // The click takes the PreferenceScreen as its parent; the dialog fragment it shows is
        // committed asynchronously, hence the idle before the lookup.
        find(activity, "ringmode_info").performClick(fragment(activity).getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog lives in the support fragment manager under this tag, not in the platform one
        // that holds the preference fragment.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ru.gg.lib.dualsim.dialog.ringmodeDialog");
        assertTrue(dialog.getDialog().isShowing());
        // The tests compare this row's visibility: GONE without a vendor, VISIBLE with one.
        return dialog.getDialog().findViewById(R.id.text_system_name).getVisibility();
    }
}
