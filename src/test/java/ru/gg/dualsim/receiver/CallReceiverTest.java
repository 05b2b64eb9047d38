/*
 * Sends PHONE_STATE broadcasts to the app with two active SIMs, of which only the second changes
 * call state, and checks how each ring mode for slot 1 sets the ring and music volumes, the
 * default ringtone and the manually played ringtone. callState() first sets the TelephonyManager
 * of subscription 12 to match the broadcast extra, so the receiver can find the ringing slot. It
 * then drains the main looper so delivery and any posted work finish before the asserts. Baseline
 * volumes of 5 for ring and 3 for music let each test see what was changed and what was restored
 * on idle.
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
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.TestState;
import ru.gg.dualsim.service.DualSimService;

/** PHONE_STATE broadcasts reach the manifest CallReceiver; per-SIM modes and volumes. */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    /**
     * Registered with ShadowMediaPlayer in setUp as a 1000 ms clip with no preparation delay, so a
     * player built for this URI can prepare and play.
     */
    private static final String SONG = "content://media/internal/audio/media/12";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * The TelephonyManager returned for subscription 12 (slot 1); callState() changes only its
     * call state.
     */
    private TelephonyManager sim2;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // two SIMs; only the second one's state changes
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setPhoneCount(2);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo());
        sim2 = Shadow.newInstanceOf(TelephonyManager.class);
        // Subscription 11 gets its own TelephonyManager that is never set to ringing, so only slot
        // 1 reads as ringing.
        telephony.setTelephonyManagerForSubscriptionId(11, Shadow.newInstanceOf(TelephonyManager.class));
        telephony.setTelephonyManagerForSubscriptionId(12, sim2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SONG)), new MediaInfo(1000, 0));
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    }

    @After
    public void tearDown() {
        // Stops any ringtone still playing, since BaseReceiver.currentRingtone is static and would
        // outlive the test.
        BaseReceiver.stopRingtone();
        TestState.reset();
    }

    private void callState(String state) {
        // CALL_STATE_RINGING for the ringing extra and CALL_STATE_IDLE for anything else, so the
        // polled state agrees with the broadcast.
        shadowOf(sim2).setCallState(TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondSimInPlayManuallyPlaysItsTuneUntilScreenOffAndIdleRestores() {
        prefs.setRingPlayMode(1, RingerPlayMode.PlayManually);
        prefs.setRingSong(1, SONG);

        callState(TelephonyManager.EXTRA_STATE_RINGING);
        callState(TelephonyManager.EXTRA_STATE_RINGING); // a repeat must not save the muted volume
        // PlayManually mutes the ring stream and plays the slot's song on the music stream
        // instead.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        // ring volume 5 of 7 on the music scale of 15
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Uri.parse(SONG), BaseReceiver.currentRingtone.getUri());
        assertTrue(BaseReceiver.currentRingtone.isPlaying());
        // the manifest receiver starts the keep-alive service, then the silencer
        assertEquals(DualSimService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SilenceRingtoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Creating the silencer lets it receive the SCREEN_OFF broadcast below; the asserts show
        // that it then drops the ringtone and stops itself.
        ServiceController<SilenceRingtoneService> silencer = Robolectric.buildService(SilenceRingtoneService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BaseReceiver.currentRingtone);
        assertTrue(shadowOf(silencer.get()).isStoppedBySelf());
        silencer.destroy();

        callState(TelephonyManager.EXTRA_STATE_IDLE);
        // Ring goes back to 5, not 0: had the repeated RINGING saved the muted value, idle would
        // restore 0.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Idle also stops the silencer service that was started during ringing.
        assertEquals(SilenceRingtoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void otherModesChangeOnlyWhatTheyOwn() {
        // SetDefault: the slot's song becomes the default ringtone; its chosen ring volume is set
        prefs.setRingPlayMode(1, RingerPlayMode.SetDefault);
        prefs.setRingSong(1, SONG);
        // With useRingerVolume set, slot 1's ring volume of 2 is applied when it rings.
        prefs.setUseRingerVolume(1, true);
        prefs.setRingVolume(1, 2);
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(Uri.parse(SONG), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        // SetDefault only writes settings; the app plays nothing itself.
        assertNull(BaseReceiver.currentRingtone);
        callState(TelephonyManager.EXTRA_STATE_IDLE);

        // System and None: volume only
        prefs.setRingSong(1, "content://media/internal/audio/media/13");
        for (RingerPlayMode mode : new RingerPlayMode[]{RingerPlayMode.System, RingerPlayMode.None}) {
            prefs.setRingPlayMode(1, mode);
            // The ring stream is set to 1 before each ring, so reading 2 afterwards proves the
            // slot volume was applied again in this mode.
            audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
            callState(TelephonyManager.EXTRA_STATE_RINGING);
            assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
            // Music stays at 3: these modes do not touch the music stream.
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(Uri.parse(SONG), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
            assertNull(BaseReceiver.currentRingtone);
            callState(TelephonyManager.EXTRA_STATE_IDLE);
        }

        // a silent ringer: nothing changes
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        prefs.setRingPlayMode(1, RingerPlayMode.PlayManually);
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        // Even PlayManually plays nothing while the ringer is silent.
        assertNull(BaseReceiver.currentRingtone);
    }
}
