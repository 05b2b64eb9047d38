package ru.gg.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.gg.dualsim.R;
import ru.gg.dualsim.TestState;
import ru.gg.dualsim.activity.MainActivity;
import ru.gg.lib.social.SocialDialog;

/** The main screen's promo dialogs, chosen by the counted app starts. */
@RunWith(RobolectricTestRunner.class)
public class RatePromoManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestState.reset();
    }

    /** One session of the main screen, started after the given number of earlier starts. */
    private ActivityController<MainActivity> start(int earlierStarts) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PROMO_APP_START_COUNTER", earlierStarts).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void end(ActivityController<MainActivity> session) {
        session.get().finish();
        session.pause().stop().destroy();
    }

    /** Taps a button of the newest alert dialog, which must show the given text. */
    private void answer(int text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogsFollowTheCountedStarts() {
        // 5th start: rate; "No" keeps it away for good
        ActivityController<MainActivity> session = start(4);
        answer(R.string.rate_dialog_text, AlertDialog.BUTTON_NEUTRAL);
        // a second main screen in the same session counts no start and shows nothing
        Dialog last = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(5, RatePromoManager.getInstance().getAppStartCount());
        assertSame(last, ShadowDialog.getLatestDialog());
        end(session);

        // 7th start: remove ads, answered "Later"
        session = start(6);
        answer(R.string.ads_dialog_text, AlertDialog.BUTTON_NEGATIVE);
        end(session);

        // 10th start: the social dialog, as the rate dialog was declined
        start(9);
        Dialog social = ShadowDialog.getLatestDialog();
        assertTrue(social instanceof SocialDialog && social.isShowing());
    }
}
