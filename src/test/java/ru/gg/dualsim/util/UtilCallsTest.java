/*
 * Exercises three utility areas outside the screens. The typeface formatter wraps a text in one
 * CustomTypefaceSpan, and that span fakes whatever bold or italic the paint asks for but its font
 * lacks. The ResultLoader loads once, caches the result across stop and start, and loads again
 * after reset. The analytics tracker reports eight state keys built from the two slots' songs and
 * play modes. Every test changes app-wide singletons, so tearDown resets them before the next test
 * runs.
 */
package ru.gg.dualsim.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.text.Spanned;
import android.text.TextPaint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import ru.gg.dualsim.AnalyticsTracker;
import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.R;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.TestState;
import ru.gg.dualsim.util.font.CustomTypefaceSpan;
import ru.gg.dualsim.util.font.TypefaceCache;

/** The app's utility calls that no screen makes, and the crash-report keys. */
@RunWith(RobolectricTestRunner.class)
public class UtilCallsTest {
    @After
    public void tearDown() {
        // Runs after each test, because AppPreferences and the other singletons written here
        // outlive a single test.
        TestState.reset();
    }

    /** Robolectric's Paint keeps no fake-bold flag, so this one records it. */
    static class StylePaint extends TextPaint {
        /**
         * Only the overridden setter writes this field, so it is true only if the span under test
         * asked for fake bold.
         */
        boolean fakeBold;

        StylePaint(int style) {
            // The typeface carries the requested style, and the span compares it against its own
            // font to decide what to fake.
            setTypeface(Typeface.create(Typeface.DEFAULT, style));
        }

        @Override
        public void setFakeBoldText(boolean fakeBoldText) {
            fakeBold = fakeBoldText;
        }
    }

    @Test
    public void typefaceAppliedOverWholeTextWithFakedStyles() {
        // "Hello" has five characters, so a span that covers the whole text runs from 0 to 5.
        Spanned text = (Spanned) TypefaceFormatter.INSTANCE.applyTypeface("Hello", R.string.proxima_nova_bold);
        CustomTypefaceSpan[] spans = text.getSpans(0, text.length(), CustomTypefaceSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, text.getSpanFlags(spans[0]));
        TextPaint paint = new TextPaint();
        spans[0].updateDrawState(paint);
        // assertSame checks that the span holds the cached instance and not an equal typeface
        // created anew.
        assertSame(TypefaceCache.getInstance().getTypefaceByResource(R.string.proxima_nova_bold), paint.getTypeface());

        // The paint wants bold italic and the span's font is plain, so both are faked: fake bold
        // is set, the skew becomes -0.25, and the span's typeface still replaces the paint's.
        StylePaint boldItalic = new StylePaint(Typeface.BOLD_ITALIC);
        new CustomTypefaceSpan(Typeface.DEFAULT).updateMeasureState(boldItalic);
        assertTrue(boldItalic.fakeBold);
        assertEquals(-0.25f, boldItalic.getTextSkewX(), 0f);
        assertSame(Typeface.DEFAULT, boldItalic.getTypeface());
        StylePaint italic = new StylePaint(Typeface.ITALIC);
        // Here the span's font already has bold italic, so the italic the paint asks for needs
        // nothing faked: no fake bold and a skew of 0.
        new CustomTypefaceSpan(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)).updateDrawState(italic);
        assertFalse(italic.fakeBold);
        assertEquals(0f, italic.getTextSkewX(), 0f);
    }

    static class CountingLoader extends ResultLoader<String> {
        /**
         * Counts the calls to loadInBackground. Because of the pre-increment, the first load
         * returns "result1", the second "result2", and so on.
         */
        int loads;

        CountingLoader() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public String loadInBackground() {
            return "result" + ++loads;
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds in all. Each pass idles the main looper
     * so that a result posted from the loader's worker thread reaches the listener. The test fails
     * if the count is still not reached.
     */
    private static void awaitDelivery(List<String> delivered, int count) throws InterruptedException {
        for (int i = 0; i < 500 && delivered.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, delivered.size());
    }

    @Test
    public void resultLoaderDeliversAndCachesOneResult() throws InterruptedException {
        final List<String> delivered = new ArrayList<>();
        CountingLoader loader = new CountingLoader();
        loader.registerListener(0, new Loader.OnLoadCompleteListener<String>() {
            @Override
            public void onLoadComplete(Loader<String> l, String data) {
                delivered.add(data);
            }
        });
        loader.startLoading();
        awaitDelivery(delivered, 1);

        // A stop followed by a start delivers the cached "result1" again without running a second
        // load, which is why loads stays at 1.
        loader.stopLoading();
        loader.startLoading();
        awaitDelivery(delivered, 2);
        assertEquals("result1", delivered.get(1));
        assertEquals(1, loader.loads);

        // After reset, the cache is empty and "dropped" never reaches the listener. The third
        // delivery is "result2", from a fresh load.
        loader.reset();
        loader.deliverResult("dropped");
        loader.startLoading();
        awaitDelivery(delivered, 3);
        assertEquals("result2", delivered.get(2));
    }

    @Test
    public void crashlyticsStateReportsSongsAndModes() {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setRingSong(0, "content://media/1");
        // Slot 1's ring song is set to null and its alert song is never set, so both are reported
        // as "null". Play modes that are never set are reported as None.
        preferences.setRingSong(1, null);
        preferences.setAlertSong(0, "content://media/2");
        preferences.setRingPlayMode(0, RingerPlayMode.System);
        preferences.setAlertPlayMode(1, RingerPlayMode.PlayManually);
        // Clears the log so that only the entries from this report are counted.
        ShadowLog.clear();
        AnalyticsTracker.reportCrashlyticsState();
        List<String> keys = new ArrayList<>();
        // In this build, each reported key shows up as a log message under the tag "Crashlytics".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            keys.add(item.msg);
        }
        // Two slots, each with a ring song, an alert song, a ring mode and an alert mode, give 2 ×
        // 4 = 8 keys.
        assertEquals(8, keys.size());
        assertTrue(keys.contains("key DualSim.ring_0=content://media/1"));
        assertTrue(keys.contains("key DualSim.ring_1=null"));
        assertTrue(keys.contains("key DualSim.alert_0=content://media/2"));
        assertTrue(keys.contains("key DualSim.alert_1=null"));
        assertTrue(keys.contains("key DualSim.ring_mode_0=System"));
        assertTrue(keys.contains("key DualSim.ring_mode_1=None"));
        assertTrue(keys.contains("key DualSim.alert_mode_0=None"));
        assertTrue(keys.contains("key DualSim.alert_mode_1=PlayManually"));
    }
}
