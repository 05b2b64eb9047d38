/*
 * Runs the remove-ads purchase end to end and tests the RSA signature check it depends on. setUp
 * creates a new key pair for each test. The Base64 public key goes to PurchaseManager, and the
 * purchase JSON is signed with the private key. BillingService.get().answerWithPurchase decides
 * which purchase the service reports for both setup and launchPurchase. The adsPurchased flag in
 * AppPreferences is the only result checked, together with the ad view's visibility.
 */
package ru.gg.lib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.R;
import ru.gg.dualsim.TestState;
import ru.gg.dualsim.activity.MainActivity;
import ru.gg.lib.app.RatePromoManager;

/** The remove-ads purchase against the billing stand-in, and the signature check behind it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PurchaseTest {
    /**
     * The one purchase that counts as owned: the remove_ads product with purchaseState 0.
     */
    private static final String PAID = "{\"productId\":\"remove_ads\",\"purchaseState\":0}";

    private KeyPair keys;
    private String publicKey;
    private ActivityController<MainActivity> controller;
    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        // A fresh key pair per test, so a signature made in one test cannot verify in another.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // getEncoded gives the X.509 DER form of the public key, and the verifier takes it as a
        // Base64 string.
        publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        preferences = AppPreferences.getInstance();
    }

    @After
    public void tearDown() {
        // Sets the service back to reporting no purchase, so the next test starts unpaid.
        BillingService.get().answerWithPurchase(null, null, null);
        TestState.reset();
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        // verifyPurchase accepts a signature made this way (see the verifier test), so this
        // algorithm must stay SHA1withRSA.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        // getBytes uses the default charset. The JSON here is plain ASCII, so the signed bytes are
        // the same under any common charset.
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity startMain() {
        // setup takes the activity through create, start and resume, and idle then runs the
        // billing work posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    @Test
    public void unpaidStoreClearsFlagAndRemoveAdsYesEndsNotBought() {
        // The flag is set to true first, so a false after startup shows that the store's unpaid
        // answer cleared it and the ad was shown.
        preferences.setAdsPurchased(true);
        MainActivity activity = startMain();
        View adView = activity.findViewById(R.id.main_ad_view);
        assertFalse(preferences.isAdsPurchased());
        assertEquals(View.VISIBLE, adView.getVisibility());

        // The ad is hidden here so that a later VISIBLE proves the purchase path shows it again.
        adView.setVisibility(View.GONE);
        // Clears earlier starts so the next started activity is the one launched by the dialog's
        // Yes.
        shadowOf(activity).clearNextStartedActivities();
        AlertDialog dialog = RatePromoManager.getInstance()
                .showRemoveAdsDialog(activity, new Intent(activity, MainActivity.class));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("extra_remove_ads", false));
        // Sending the started intent back through onNewIntent runs the purchase. With nothing
        // bought, the flag stays false and the ad reappears.
        controller.newIntent(started);
        idle();
        assertFalse(preferences.isAdsPurchased());
        assertEquals(View.VISIBLE, adView.getVisibility());
    }

    /** Owned at setup, and bought through the purchase flow. */
    private boolean purchased(String sku, String json, String signature) {
        BillingService.get().answerWithPurchase(sku, json, signature);
        preferences.setAdsPurchased(false);
        PurchaseManager manager = new PurchaseManager(controller.get(), publicKey, preferences);
        manager.startSetup();
        idle();
        boolean owned = preferences.isAdsPurchased();
        preferences.setAdsPurchased(false);
        manager.launchPurchase();
        idle();
        assertEquals(owned, preferences.isAdsPurchased());
        return owned;
    }

    @Test
    public void onlyAVerifiedPurchasedRemoveAdsSetsTheFlag() throws Exception {
        startMain();
        assertTrue(purchased("remove_ads", PAID, sign(keys.getPrivate(), PAID)));

        // A signature from a different key fails verification. A canceled state (1) or a different
        // product id fails even with a valid signature.
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        assertFalse(purchased("remove_ads", PAID, sign(other.getPrivate(), PAID)));
        String canceled = "{\"productId\":\"remove_ads\",\"purchaseState\":1}";
        assertFalse(purchased("remove_ads", canceled, sign(keys.getPrivate(), canceled)));
        String otherSku = "{\"productId\":\"premium\",\"purchaseState\":0}";
        assertFalse(purchased("remove_ads", otherSku, sign(keys.getPrivate(), otherSku)));
    }

    @Test
    public void signatureVerifierRejectsEmptyInputAndWrongSignature() throws Exception {
        String signature = sign(keys.getPrivate(), PAID);
        assertTrue(SignatureVerifier.verifyPurchase(publicKey, PAID, signature));
        // An empty key, empty data or a null signature gives false. Replacing '0' with '1' changes
        // purchaseState, so the signature no longer matches. "AAAA" is valid Base64 but not a
        // signature, and non-Base64 text also returns false instead of throwing.
        assertFalse(SignatureVerifier.verifyPurchase("", PAID, signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, "", signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, PAID, null));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, PAID.replace('0', '1'), signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, PAID, "AAAA"));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, PAID, "not base64!"));
    }
}
