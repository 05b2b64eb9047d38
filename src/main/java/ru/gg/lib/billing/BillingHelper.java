/*
 * Offers a callback API over the store's billing service. startSetup checks support,
 * queryInventoryAsync collects owned purchases, and launchPurchaseFlow buys a SKU whose answer
 * returns through handleActivityResult. Each callback is posted to a main-looper Handler, so
 * listeners run on the main thread in request order and never inside the call that asked. Only one
 * purchase flow is tracked at a time, through requestCode and purchaseListener. dispose clears the
 * service, so queries already posted return without calling back.
 */
package ru.gg.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import ru.gg.lib.util.LogConfig;

/**
 * Talks to the app store's billing service. Every purchase the store reports is checked with
 * SignatureVerifier against the key given here; one that does not verify is not owned.
 */
public class BillingHelper {
    /**
     * Negative codes are this helper's own outcomes, kept apart from the store's non-negative
     * response codes.
     */
    private static final int RESULT_SIGNATURE_FAILED = -1003;
    private static final int RESULT_BAD_RESPONSE = -1002;
    /**
     * The code reported when setup finds billing unsupported.
     */
    private static final int RESULT_SERVICE_UNAVAILABLE = 3;

    public interface SetupListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private final Context context;
    private final String base64PublicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingService service;
    private boolean setupDone;
    private int requestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Activity activity, String base64PublicKey) {
        this.context = activity.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void startSetup(final SetupListener listener) {
        service = BillingService.get();
        // Support is checked synchronously and setupDone is set at once, but the listener hears
        // the result only later, through the posted runnable.
        final boolean supported = service.isBillingSupported(context.getPackageName());
        setupDone = supported;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(supported
                        ? new BillingResult(BillingService.RESULT_OK, "Setup successful.")
                        : new BillingResult(RESULT_SERVICE_UNAVAILABLE, "Billing not supported."));
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * Reads the owned purchases and reports those that verify.
     */
    public void queryInventoryAsync(final QueryInventoryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Null after dispose or before setup; in that case the query ends without calling
                // the listener.
                if (service == null) {
                    return;
                }
                Inventory inventory = new Inventory();
                // Each owned entry is a pair: index 0 holds the purchase JSON and index 1 holds
                // its signature.
                for (String[] owned : service.getPurchases(context.getPackageName())) {
                    Purchase purchase = verifiedPurchase(owned[0], owned[1]);
                    if (purchase != null) {
                        inventory.addPurchase(purchase);
                    }
                }
                listener.onQueryInventoryFinished(new BillingResult(BillingService.RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Asks the store to buy the SKU; its answer comes back through handleActivityResult with the
     * same request code, as the store's purchase screen returns it.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode, PurchaseListener listener) {
        // Stored before the request so that handleActivityResult can match the answer; a second
        // launch before the first answer replaces both values.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        final Intent answer = service.buy(context.getPackageName(), sku, "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The store's answer is delivered as if its purchase screen had returned
                // RESULT_OK, so the real outcome is read from the answer's response code.
                handleActivityResult(requestCode, Activity.RESULT_OK, answer);
            }
        });
    }

    /**
     * Returns false for a request this helper did not start.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also returns false when no purchase is pending, for example when a second result arrives
        // with the same code.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // Cleared before any callback, so each flow reports at most once and a flow launched from
        // inside the callback is not wiped out.
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, "Null data in purchase result."), null);
            return true;
        }
        // A missing response code counts as success.
        int response = data.getIntExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BillingService.RESULT_OK) {
            // For example, a cancelled result carrying response OK is reported as user-cancelled,
            // while a store error code is passed on unchanged.
            listener.onIabPurchaseFinished(new BillingResult(response == BillingService.RESULT_OK ? BillingService.RESULT_USER_CANCELED : response, "Purchase not completed."), null);
            return true;
        }
        Purchase purchase = verifiedPurchase(data.getStringExtra(BillingService.PURCHASE_DATA), data.getStringExtra(BillingService.DATA_SIGNATURE));
        if (purchase == null) {
            listener.onIabPurchaseFinished(new BillingResult(RESULT_SIGNATURE_FAILED, "Signature verification failed."), null);
        } else {
            listener.onIabPurchaseFinished(new BillingResult(BillingService.RESULT_OK, "Success."), purchase);
        }
        return true;
    }

    /**
     * The purchase when its signature verifies with this helper's key, else null.
     */
    private Purchase verifiedPurchase(String purchaseData, String signature) {
        // Exceptions from the signature check or from JSON parsing are logged, and the purchase is
        // then treated as unverified, returning null.
        try {
            if (SignatureVerifier.verifyPurchase(base64PublicKey, purchaseData, signature)) {
                return new Purchase(purchaseData);
            }
        } catch (IllegalArgumentException | JSONException e) {
            LogConfig.logger.log("Bad purchase: " + e);
        }
        return null;
    }

    /**
     * Operations answer on the main looper in the order they were asked, so none is left to end.
     */
    public void endAsync() {
    }

    /**
     * Afterwards, posted queries find no service and a late result finds no listener, so neither
     * one calls back.
     */
    public void dispose() {
        setupDone = false;
        service = null;
        purchaseListener = null;
    }
}
