/*
 * Drives MainActivity and each slot's SimSettingsFragment under Robolectric on a two-slot phone.
 * It checks what the list shows, what each check box, button and seek bar stores in
 * AppPreferences, and which activities, services and dialogs they start. Clicks go through the
 * real views, and picker and permission answers are fed back through receiveResult. Dialogs and
 * snackbars appear only after the main looper runs, so idle is called before looking for them, and
 * TestState.reset clears the static state after each test.
 */
package ru.gg.dualsim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.R;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.TestState;
import ru.gg.dualsim.service.DualSimService;
import ru.gg.lib.app.RatePromoManager;
import ru.gg.ringtonepicker.PickerActivity;

/** The main screen and each slot's SimSettingsFragment. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched when JUnit builds the test object, which it does anew for each test method, before
     * any activity exists. TestState.reset clears the singleton after the test.
     */
    private final AppPreferences prefs = AppPreferences.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        TestState.reset();
    }

    /** A later start: the first start's sound configuration is done. */
    private void launch() {
        // The flag must be stored before the activity is built. mainScreenShowsOneEntryPerSlot
        // shows that a start without it runs the first-start configuration, which turns each
        // slot's calls on.
        prefs.setInitialConfSet(true);
        launchFirst();
    }

    private void launchFirst() {
        // A phone count of 2 makes the list and both slot fragments exist. setup runs the activity
        // through create, start and resume before returning.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private <T extends View> T view(int slot, int id) {
        // Each slot's fragment is tagged "slot" plus its zero-based index, so slot 1 is "slot1". A
        // missing fragment or view ends in a NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag("slot" + slot).getView().findViewById(id);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs pending main-looper work first, because a shown DialogFragment is only added to the
     * manager once its transaction runs.
     */
    private boolean dialogShown(String tag) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * Clicks the slot's button, takes the activity it started for result and answers it with
     * resultCode. A null uri sends an Intent without ARG_RINGTONE_URI. The request is returned so
     * callers can check its intent and request code.
     */
    private ShadowActivity.IntentForResult picked(int slot, int button, String uri, int resultCode) {
        view(slot, button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent();
        if (uri != null) data.putExtra("ARG_RINGTONE_URI", uri);
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return request;
    }

    /**
     * Prints each shown text view depth-first as a readable dump of the screen in the test output,
     * and asserts nothing.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && view.isShown()) {
            // CheckBox is tested before Button because a CheckBox is also a Button, so the order
            // keeps boxes from being printed as buttons.
            String kind = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ")
                    : view instanceof Button ? "button: " : "";
            System.out.println(kind + ((TextView) view).getText());
        }
    }

    @Test
    public void mainScreenShowsOneEntryPerSlot() {
        launchFirst();
        idle();
        print(activity.getWindow().getDecorView());

        ListView list = activity.findViewById(R.id.sim_list);
        assertEquals(2, list.getAdapter().getCount());
        for (int slot = 0; slot < 2; slot++) {
            View item = list.getAdapter().getView(slot, null, list);
            assertEquals("SIM " + (slot + 1), ((TextView) item.findViewById(R.id.sim_list_item_slotid)).getText().toString());
            // With nothing picked, each entry shows "Silent".
            assertEquals("Silent", ((TextView) item.findViewById(R.id.sim_list_item_name)).getText().toString());
            assertEquals("SIM slot " + (slot + 1), ((TextView) view(slot, R.id.simSettingsSlotText)).getText().toString());
        }
        // the first start is counted, then the sound configuration turns each slot's calls on
        assertEquals(1, RatePromoManager.getInstance().getAppStartCount());
        assertTrue(((CheckBox) view(1, R.id.call_ringtone_checkbox)).isChecked());
        assertEquals(RingerPlayMode.PlayManually, prefs.getRingPlayMode(1));
    }

    @Test
    public void callBoxStoresSharedModeForItsSlot() {
        // Subscription lookups need READ_PHONE_STATE. The two infos map subscription ids 1 and 2
        // to slots 0 and 1.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        launch();
        // Forgets services started during launch, so getNextStartedService below returns the one
        // the click started.
        shadowOf(app).clearStartedServices();

        // With the shared call mode preference unset, the stored mode is PlayManually. The click
        // changes only slot 1, enables only that slot's ringtone button and starts DualSimService.
        view(1, R.id.call_ringtone_checkbox).performClick();
        assertEquals(RingerPlayMode.PlayManually, prefs.getRingPlayMode(1));
        assertEquals(RingerPlayMode.None, prefs.getRingPlayMode(0));
        assertTrue(view(1, R.id.ringtoneButton).isEnabled());
        assertFalse(view(0, R.id.ringtoneButton).isEnabled());
        assertEquals(DualSimService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // System mode without the write-settings grant: the box stays off and the notice shows
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_SHARED_CALL_MODE", "System").commit();
        // An errored WRITE_SETTINGS app-op makes Settings.System.canWrite return false for this
        // app.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(Settings.System.canWrite(app));
        // Slot 0 still holds None, so after the click its mode shows that nothing was stored.
        CheckBox box = view(0, R.id.call_ringtone_checkbox);
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(RingerPlayMode.None, prefs.getRingPlayMode(0));
        assertTrue(dialogShown("SystemSettingsNoticeFragment"));
    }

    /** The system's answer to the permission request the screen just made. */
    private int answerPermission(String permission, int result) {
        // Robolectric records a runtime permission request as an activity started for result, with
        // the names in EXTRA_REQUEST_PERMISSIONS_NAMES. The answer goes back through receiveResult
        // with the names and results extras, and only the first name is checked.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(permission, request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // The grant is stored before the answer is delivered, so checks made while handling it
        // already see the permission.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(permission);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        // Keeps the low 16 bits, since the support FragmentActivity puts a fragment index above a
        // fragment's own request code. The receive-SMS request, for example, yields 103.
        return request.requestCode & 0xffff;
    }

    @Test
    public void smsBoxAsksForReceiveSms() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        launch();
        CheckBox box = view(0, R.id.sms_ringtone_checkbox);
        // Without RECEIVE_SMS the click leaves the box unchecked and requests the permission
        // instead.
        box.performClick();
        assertFalse(box.isChecked());

        // denied: the Snackbar's Settings action opens this app's details page
        assertEquals(103, answerPermission(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_DENIED));
        // Lets the Snackbar that follows the denial show before its action is clicked.
        idle();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The details page is started for result, and its data names this app's package.
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:ru.gg.dualsim", details.getDataString());
        // back from there with the grant, the box turns on unasked
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // Pausing and resuming runs the resume path again, where the now-granted permission turns
        // the box on without a new request.
        controller.pause().resume();
        assertTrue(box.isChecked());
        // Only slot 0 gets SetDefault, and slot 1 keeps None.
        assertEquals(RingerPlayMode.SetDefault, prefs.getAlertPlayMode(0));
        assertEquals(RingerPlayMode.None, prefs.getAlertPlayMode(1));

        // a grant on request stores the shared SMS mode
        shadowOf(app).denyPermissions(Manifest.permission.RECEIVE_SMS);
        view(1, R.id.sms_ringtone_checkbox).performClick();
        answerPermission(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);
        assertEquals(RingerPlayMode.SetDefault, prefs.getAlertPlayMode(1));

        // the SetDefault notice shows once, then the button opens the picker
        view(0, R.id.notificationButton).performClick();
        assertTrue(dialogShown("SmsNoticeFragment"));
        // No picker is started while the notice shows.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SmsNoticeFragment")).dismiss();
        idle();
        view(0, R.id.notificationButton).performClick();
        // 102 is the request code for the notification picker, next to 101 for the ringtone
        // picker.
        assertEquals(102, shadowOf(activity).getNextStartedActivityForResult().requestCode & 0xffff);
    }

    @Test
    public void ringtoneButtonPicksTheSlotsSound() {
        // Slot 1 starts in PlayManually with Old.ogg stored, so its ringtone button is enabled and
        // the picker receives the current URI.
        prefs.setRingPlayMode(1, RingerPlayMode.PlayManually);
        prefs.setRingSong(1, "file:///sdcard/Ringtones/Old.ogg");
        launch();

        ShadowActivity.IntentForResult request = picked(1, R.id.ringtoneButton, "file:///sdcard/Ringtones/Bells.ogg", Activity.RESULT_OK);
        assertEquals(PickerActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("file:///sdcard/Ringtones/Old.ogg", request.intent.getStringExtra("ARG_RINGTONE_URI"));
        assertEquals(101, request.requestCode & 0xffff);
        assertEquals("file:///sdcard/Ringtones/Bells.ogg", prefs.getRingSong(1));
        assertNull(prefs.getRingSong(0));
        assertEquals("Bells", ((TextView) view(1, R.id.ringtoneButton)).getText().toString());
        ListView list = activity.findViewById(R.id.sim_list);
        assertEquals("Bells", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.sim_list_item_name)).getText().toString());

        // a cancel changes nothing, an empty result stores silent
        picked(1, R.id.ringtoneButton, "file:///sdcard/Ringtones/Other.ogg", Activity.RESULT_CANCELED);
        assertEquals("file:///sdcard/Ringtones/Bells.ogg", prefs.getRingSong(1));
        picked(1, R.id.ringtoneButton, null, Activity.RESULT_OK);
        assertNull(prefs.getRingSong(1));
        assertEquals("Silent", ((TextView) view(1, R.id.ringtoneButton)).getText().toString());
    }

    @Test
    public void volumeBoxAndBarStoreTheSlotsVolume() {
        launch();
        CheckBox box = view(0, R.id.ringVolumeCheckbox);
        SeekBar bar = view(0, R.id.ringVolumeBar);
        // The bar stays disabled until the slot's volume box is checked, and checking it sets the
        // flag for slot 0 only.
        assertFalse(bar.isEnabled());
        box.performClick();
        assertTrue(prefs.isUseRingerVolume(0));
        assertFalse(prefs.isUseRingerVolume(1));
        assertTrue(bar.isEnabled());

        // a user drag to the end of the bar
        idle();
        // Touches at the vertical middle, going down at x 0 and then moving and lifting at the
        // full width, so the progress ends at the maximum. The stored volume then equals the ring
        // stream's maximum, and slot 1 keeps -1.
        int y = bar.getHeight() / 2;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? 0 : bar.getWidth();
            // The down time, event time and meta state are all 0, and the view receives each event
            // as a user drag.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        assertEquals(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_RING), prefs.getRingVolume(0));
        assertEquals(-1, prefs.getRingVolume(1));
    }
}
