/*
 * Checks the library helpers directly: the about and device texts, version parsing and ordering,
 * reading a product id from SKU JSON, the class an intent is built for, and dialog id allocation.
 * ShadowBuild supplies the device fields, and tearDown resets the shared state after each test.
 */
package ru.gg.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import ru.gg.dualsim.TestState;
import ru.gg.lib.app.AppInfo;
import ru.gg.lib.billing.SkuDetails;
import ru.gg.lib.dialog.DialogIdGenerator;
import ru.gg.lib.util.AppVersion;
import ru.gg.lib.util.DigitsKt;
import ru.gg.lib.util.IntentHelper;
import ru.gg.lib.util.Version;

/** The library calls the app itself does not make. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    /**
     * createIntent is expected to resolve this class to ScreenExtended. Both classes must keep
     * these names and stay nested here.
     */
    public static class Screen {
    }

    public static class ScreenExtended {
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void appInfoTexts() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Dual SIM Ringtones\nVersion: 1.0.0\n\n© ru.gg", AppInfo.getAboutText(context));
        // getDeviceInfo reads these Build fields: the release goes on the "OS Version" line, and
        // the manufacturer and model are joined by a space on the "Device" line.
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        assertEquals("OS Version: 15\nDevice: Acme X1", AppInfo.getDeviceInfo());
    }

    @Test
    public void versionParsingAndComparison() {
        // Expected parses: trailing letters after a number are ignored ("3rc" gives 3); the part
        // "2b" counts as 0; missing parts default to 0; an empty string gives ZERO.
        assertEquals(new Version(1, 2, 3), Version.parse("1.2.3rc"));
        assertEquals(new Version(1, 0, 3), Version.parse("1.2b.3"));
        assertEquals(new Version(2, 0, 0), Version.parse("2"));
        assertEquals(Version.ZERO, Version.parse(""));
        assertEquals(new Version(1, 0, 0), AppVersion.getAgentVersion());
        // Only the digits are kept, in their order: "3-beta7" gives "37", and an empty input gives
        // an empty result.
        assertEquals("37", DigitsKt.filterDigits("3-beta7"));
        assertEquals("", DigitsKt.filterDigits(""));

        Version version = new Version(1, 2, 3);
        // isNewer is true when the argument is greater. Major is compared first, then minor, then
        // patch. For example, 1.3.0 is newer than 1.2.3 because minor 3 > 2, and the patch is
        // never looked at.
        assertTrue(version.isNewer(new Version(2, 0, 0)));
        assertTrue(version.isNewer(new Version(1, 3, 0)));
        assertTrue(version.isNewer(new Version(1, 2, 4)));
        assertFalse(version.isNewer(new Version(1, 2, 3)));
        assertFalse(version.isNewer(new Version(1, 1, 9)));
        assertFalse(new Version(2, 0, 0).isNewer(new Version(1, 5, 0)));
        // The minor version decides before the patch, so 1.2.5 is not newer than 1.3.0 even though
        // 5 > 0.
        assertFalse(new Version(1, 3, 0).isNewer(new Version(1, 2, 5)));
        // compareTo returns exactly -1, 0 or 1, not an arbitrary difference.
        assertEquals(-1, version.compareTo(new Version(1, 2, 4)));
        assertEquals(0, version.compareTo(new Version(1, 2, 3)));
        assertEquals(1, version.compareTo(new Version(0, 9, 9)));
    }

    @Test
    public void skuDetailsFromJson() throws JSONException {
        assertEquals("remove_ads", new SkuDetails("inapp", "{\"productId\":\"remove_ads\",\"price\":\"1\"}").getProductId());
        // A JSON object without productId gives an empty product id, while malformed JSON makes
        // the constructor throw JSONException.
        assertEquals("", new SkuDetails("inapp", "{\"price\":\"1\"}").getProductId());
        assertThrows(JSONException.class, () -> new SkuDetails("inapp", "{productId"));
    }

    @Test
    public void intentHelperPrefersExtendedClass() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(ScreenExtended.class.getName(),
                IntentHelper.createIntent(context, Screen.class).getComponent().getClassName());
        assertEquals(ScreenExtended.class.getName(),
                IntentHelper.createIntent(context, ScreenExtended.class).getComponent().getClassName());
    }

    @Test
    public void dialogIdsAreDistinct() {
        // Ids start at 1 or higher, and each call returns the previous id plus one.
        int first = DialogIdGenerator.nextId();
        assertTrue(first >= 1);
        assertEquals(first + 1, DialogIdGenerator.nextId());
    }
}
