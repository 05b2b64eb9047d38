/*
 * Delivers SMS_RECEIVED broadcasts with an empty pdus array, optionally naming a SIM in the
 * subscription extra, and checks the notification volume, the default notification sound and any
 * manually played alert for each alert mode. setUp gives slot 1 a notification volume of 2, the
 * ringer-volume flag and an alert song, while slot 0 keeps no settings. A change to 2 or to the
 * alert URI therefore shows that slot 1's settings were used. The last test calls
 * SimUtils.readSimId directly to trace the order in which extras keys are read.
 */
package ru.gg.dualsim.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.TestState;
import ru.gg.dualsim.util.SimUtils;

/** SMS_RECEIVED reaches the manifest SmsReceiver; the named SIM's volume and sound apply. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    private static final String ALERT = "content://media/internal/audio/media/21";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final AppPreferences prefs = AppPreferences.getInstance();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(ALERT)), new MediaInfo(1000, 0));
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0); // the manual alert plays on the ring stream
        // A notification volume of 5 is the baseline; any later value of 2 comes from slot 1's
        // alert volume.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        // nothing in the app writes the alert volume
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("alert_volume1", 2).commit();
        prefs.setUseRingerVolume(1, true);
        prefs.setAlertSong(1, ALERT);
    }

    @After
    public void tearDown() {
        BaseReceiver.stopRingtone();
        TestState.reset();
    }

    /**
     * A null sim leaves out the subscription extra, so the receiver has to fall back to its
     * default slot.
     */
    private void sms(Integer sim) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[0]);
        if (sim != null) {
            // Unboxed so that putExtra stores an int extra.
            intent.putExtra("subscription", (int) sim);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri defaultSound() {
        // Tests assert null here whenever no default notification sound is set.
        return RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
    }

    @Test
    public void smsOnSecondSimSetsItsVolumeAndSound() {
        prefs.setAlertPlayMode(1, RingerPlayMode.SetDefault);
        sms(1);
        // SetDefault applies slot 1's alert volume of 2 and writes its alert as the default sound.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(Uri.parse(ALERT), defaultSound());
        assertNull(BaseReceiver.currentRingtone);

        // PlayManually clears the default sound so only the slot's own alert plays
        prefs.setAlertPlayMode(1, RingerPlayMode.PlayManually);
        sms(1);
        assertNull(defaultSound());
        // The alert itself plays, and the silencer service, which CallReceiverTest shows stopping
        // the ringtone on screen off, is started.
        assertEquals(Uri.parse(ALERT), BaseReceiver.currentRingtone.getUri());
        assertTrue(BaseReceiver.currentRingtone.isPlaying());
        assertEquals(SilenceRingtoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void unnamedSimSilentRingerAndSystemModeLeaveTheSoundAlone() {
        prefs.setAlertPlayMode(1, RingerPlayMode.SetDefault);
        // no SIM named: the first SIM's settings (none) apply
        sms(null);
        // Slot 0 has no mode, so the notification volume stays 5 and no sound is written, even
        // though slot 1 is SetDefault.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertNull(defaultSound());

        // a silent ringer skips volume and sound
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        sms(1);
        // Slot 1 is still SetDefault, yet volume and sound stay unchanged while the ringer is
        // silent.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertNull(defaultSound());

        // System mode: volume only
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        prefs.setAlertPlayMode(1, RingerPlayMode.System);
        sms(1);
        // With the ringer back to normal, System mode sets volume 2 but writes no sound and plays
        // nothing.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertNull(defaultSound());
        assertNull(BaseReceiver.currentRingtone);
    }

    @Test
    public void simIsReadFromTheFirstKnownExtra() {
        // Each key added below outranks those already present, which traces the lookup order
        // simId, sub, sim, slot; the second argument is the value returned when nothing parses.
        Bundle extras = new Bundle();
        extras.putString("slot", "SIMx"); // unparsable: the default
        assertEquals(0, SimUtils.readSimId(extras, 0));
        extras.putString("sim", "sim_two"); // an earlier key wins; digit names
        // sim_two reads as 2.
        assertEquals(2, SimUtils.readSimId(extras, 0));
        extras.putString("sub", "SIM2"); // one-based
        // SIM2 reads as 1, and sub wins over sim.
        assertEquals(1, SimUtils.readSimId(extras, 0));
        extras.putLong("simId", 3L);
        // A long under simId is accepted and wins over the three string keys.
        assertEquals(3, SimUtils.readSimId(extras, 0));
    }
}
