/*
 * Tests how SoundConfigurator reads vendor-specific ringtone and SMS keys from the system
 * settings, seeds per-slot modes and songs on a first start, and writes picked songs back.
 * SystemSettings is registered under the settings authority, so queries the app sends there return
 * a row for each key the test put, with values kept in Settings.System. Every test starts with two
 * phone slots and a default ringtone and notification sound. Each then adds one vendor's keys and
 * either opens MainActivity or calls detectConfigs, saveConfigs and applySoundSettings directly.
 */
package ru.gg.dualsim.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.R;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.TestState;
import ru.gg.dualsim.activity.MainActivity;
import ru.gg.dualsim.util.SimSettingsWriter;
import ru.gg.lib.app.RatePromoManager;

/** Vendor detection from Settings.System, seeding on the first start, writes in System mode. */
@RunWith(RobolectricTestRunner.class)
public class SoundConfiguratorTest {
    private static final String RING = "content://media/internal/audio/media/1";
    private static final String SMS = "content://media/internal/audio/media/2";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    private SystemSettings settings;

    /** The device's settings provider as the app queries it: every row the test put. */
    public static class SystemSettings extends ContentProvider {
        /**
         * Names in put order; the values live in Settings.System, so removing a name hides its row
         * from queries while get() can still read the value.
         */
        final List<String> names = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns come from the caller's projection; rows are filled by column name.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String name : names) {
                // A null selection lists every row; otherwise only the row whose name equals the
                // first selection argument is listed, whatever the selection text says.
                if (selection == null || name.equals(args[0])) {
                    cursor.newRow().add(Settings.System.NAME, name).add(Settings.System.VALUE, get(name));
                }
            }
            return cursor;
        }

        String get(String name) {
            return Settings.System.getString(getContext().getContentResolver(), name);
        }

        void put(String name, String value) {
            names.add(name);
            // Both steps are needed: the recorded name makes query() list the row, and the write
            // makes get() return its value.
            Settings.System.putString(getContext().getContentResolver(), name, value);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        // Robolectric creates the provider and registers it under Settings.AUTHORITY.
        settings = Robolectric.setupContentProvider(SystemSettings.class, Settings.AUTHORITY);
        // every phone has the default sounds
        settings.put(Settings.System.RINGTONE, RING);
        settings.put(Settings.System.NOTIFICATION_SOUND, SMS);
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void firstStartDetectsXiaomiAndPickedSongsGoToItsKeys() {
        // Per-slot keys of this form mark the Xiaomi layout; their slot numbers are one-based.
        settings.put("ringtone_sound_slot_1", "r1");
        settings.put("ringtone_sound_slot_2", "r2");
        settings.put("sms_received_sound_slot_1", "s1");
        settings.put("sms_received_sound_slot_2", "s2");
        // Setting up MainActivity runs the first-start detection and seeding.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(RingtoneVendor.Xiaomi, prefs.getRingtoneSystemConf());
        assertEquals(NotificationVendor.Xiaomi, prefs.getSmsSystemConf());
        for (int slot = 0; slot < 2; slot++) {
            // With the vendor keys present and the write grant not refused, each slot is seeded
            // with System and the vendor's song for that slot.
            assertEquals(RingerPlayMode.System, prefs.getRingPlayMode(slot));
            assertEquals("r" + (slot + 1), prefs.getRingSong(slot));
            assertEquals(RingerPlayMode.System, prefs.getAlertPlayMode(slot));
            assertEquals("s" + (slot + 1), prefs.getAlertSong(slot));
        }

        // a song picked for SIM 2 is written to its key, and the uniform flag is cleared
        activity.getSupportFragmentManager().findFragmentByTag("slot1").getView().findViewById(R.id.ringtoneButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Returns OK with the picked URI in ARG_RINGTONE_URI, as the picker would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("ARG_RINGTONE_URI", "content://media/external/audio/media/9"));
        assertEquals("content://media/external/audio/media/9", settings.get("ringtone_sound_slot_2"));
        assertEquals("0", settings.get("ringtone_sound_use_uniform"));
    }

    @Test
    public void seedingFollowsTheVendorAndTheWriteGrantOnce() {
        // "ringtone" and "ringtone_sim2": Oppo, not Qualcomm, which needs "ringtone_2"
        settings.put("ringtone_sim2", "r2");
        // Refuses WRITE_SETTINGS for this app, so seeding must not choose a mode that writes
        // system settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        RatePromoManager.getInstance().countAppStart();
        SoundConfigurator configurator = new SoundConfigurator();
        configurator.detectConfigs();
        // saveConfigs stores the detected vendors in the preferences that the next lines read.
        configurator.saveConfigs();
        configurator.applySoundSettings();
        assertEquals(RingtoneVendor.Oppo, prefs.getRingtoneSystemConf());
        // No vendor SMS key was put, so no SMS vendor is saved.
        assertNull(prefs.getSmsSystemConf());
        // without the write grant the slots stay off, holding the phone's current sounds
        assertEquals(RingerPlayMode.None, prefs.getRingPlayMode(1));
        // Slot songs are seeded from RING and SMS, the phone's current defaults.
        assertEquals(RING, prefs.getRingSong(1));
        assertEquals(RingerPlayMode.None, prefs.getAlertPlayMode(1));
        assertEquals(SMS, prefs.getAlertSong(1));

        // seeded once only
        prefs.setRingPlayMode(1, RingerPlayMode.SetDefault);
        // A second apply keeps the user's SetDefault; clearing the initial-config flag, as below,
        // is what allows seeding again.
        configurator.applySoundSettings();
        assertEquals(RingerPlayMode.SetDefault, prefs.getRingPlayMode(1));

        // no vendor rows: ringing falls back to PlayManually
        settings.names.remove("ringtone_sim2");
        // Clears the seeded flag so the next apply seeds again.
        prefs.setInitialConfSet(false);
        configurator = new SoundConfigurator();
        configurator.detectConfigs();
        configurator.applySoundSettings();
        // The write grant is still refused here, yet ringing gets PlayManually while SMS stays
        // None.
        assertEquals(RingerPlayMode.PlayManually, prefs.getRingPlayMode(1));
        assertEquals(RingerPlayMode.None, prefs.getAlertPlayMode(1));

        // Qualcomm marks the written slot as set
        prefs.setRingtoneSystemConf(RingtoneVendor.Qualcomm);
        // Slot index 1 writes ringtone_2, and the Qualcomm layout also sets ringtone_2_set to 1.
        SimSettingsWriter.instance.applySetting(1, "r9");
        assertEquals("r9", settings.get("ringtone_2"));
        assertEquals("1", settings.get("ringtone_2_set"));
    }
}
