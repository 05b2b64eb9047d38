/*
 * Checks that BOOT_COMPLETED starts DualSimService only when the phone permission, the service
 * setting and a chosen ring or SMS mode allow it, and checks what the running service does. setUp
 * registers one ringing SIM under subscription 7 in slot 0. boot() sends the broadcast, drains the
 * main looper and reports the next started service, so each call consumes one started-service
 * entry. The first test drives the service through a Robolectric controller: the foreground
 * notification, call handling, the periodic alarm that restarts it through GcmHelperService, and
 * stopping.
 */
package ru.gg.dualsim.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.R;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.TestState;

/** Boot starts DualSimService, which handles calls, shows its notification and reschedules itself. */
@RunWith(RobolectricTestRunner.class)
public class DualSimServiceTest {
    private static final String SERVICE = DualSimService.class.getName();
    private static final String SONG = "content://media/internal/audio/media/5";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Shadow of the alarm manager, used to read, fire and count the service's repeating alarm.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() {
        // one SIM, ringing
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager sim = Shadow.newInstanceOf(TelephonyManager.class);
        // The SIM's manager already reports ringing, so a PHONE_STATE broadcast finds slot 0
        // ringing.
        shadowOf(sim).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(7, sim);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(0).buildSubscriptionInfo());
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    /** Sends BOOT_COMPLETED and returns the service it started, or null. */
    private String boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was started; name() passes the null through.
        return name(shadowOf(app).getNextStartedService());
    }

    private static String name(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void bootStartsTheServiceThatHandlesCallsAndKeepsItselfAlive() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        prefs.setRingPlayMode(0, RingerPlayMode.SetDefault);
        prefs.setRingSong(0, SONG);
        assertEquals(SERVICE, boot());

        // Creates the service and delivers one start command with flags 0 and start id 1.
        ServiceController<DualSimService> controller = Robolectric.buildService(DualSimService.class).create().startCommand(0, 1);
        // isRunning() is true once the service is created and started, and false after destroy.
        assertTrue(DualSimService.Companion.isRunning());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        // FLAG_NO_CLEAR keeps the notification from being removed when the user clears
        // notifications.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);

        // while it runs only its own forced receiver handles a call
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        // Slot 0 is SetDefault with SONG, so the ringing broadcast made SONG the default ringtone.
        assertEquals(Uri.parse(SONG), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // the periodic task runs GcmHelperService every 30 minutes, which starts the service again
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 30 × 60 × 1000 = 1,800,000 ms between runs.
        assertEquals(30 * 60 * 1000L, alarm.interval);
        // Firing the alarm sends its intent, which starts GcmHelperService.
        alarms.fireAlarm(alarm);
        Intent task = shadowOf(app).getNextStartedService();
        assertEquals(GcmHelperService.class.getName(), name(task));
        // The task intent is passed on, so the helper runs with what the alarm sent; its start
        // command starts DualSimService again.
        Robolectric.buildService(GcmHelperService.class, task).create().startCommand(0, 1);
        assertEquals(SERVICE, name(shadowOf(app).getNextStartedService()));

        // Stopping through the companion stops the service and cancels the alarm; destroy then
        // clears isRunning.
        DualSimService.Companion.stopService();
        assertEquals(SERVICE, name(shadowOf(app).getNextStoppedService()));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        controller.destroy();
        assertFalse(DualSimService.Companion.isRunning());
        // only the manifest receiver is left
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)).size());
    }

    @Test
    public void startsOnlyWithPermissionServiceSettingAndAChosenSim() {
        prefs.setRingPlayMode(0, RingerPlayMode.PlayManually);
        assertNull(boot()); // no phone permission
        // Without the permission, the helper's task returns 2 for a null argument.
        assertEquals(2, new GcmHelperService().onRunTask(null));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission alone is not enough: with the service setting off, boot starts nothing.
        prefs.setServiceEnabled(false);
        assertNull(boot());

        prefs.setServiceEnabled(true);
        prefs.setRingPlayMode(0, RingerPlayMode.System);
        // System as the only ring mode, with no SMS mode, does not count as a choice.
        assertNull(boot());

        // an SMS choice counts too; without the notification preference there is no foreground
        prefs.setAlertPlayMode(0, RingerPlayMode.PlayManually);
        prefs.setShowServiceNotification(false);
        // With the notification setting off, the service starts but stays out of the foreground.
        assertEquals(SERVICE, boot());
        ServiceController<DualSimService> controller = Robolectric.buildService(DualSimService.class).create().startCommand(0, 1);
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
        controller.destroy();
    }
}
