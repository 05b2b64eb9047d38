/*
 * Tracks whether the single "remove_ads" item is owned and stores that flag in AdStateStore. The
 * constructor builds the helper and the inventory listener. startSetup connects the helper, and on
 * success queries the inventory, whose listener sets the flag from what is owned. launchPurchase
 * starts a purchase, and purchaseListener sets the flag from its result. Each path ends by calling
 * the activity's updatePurchaseState, except results for another SKU and results that arrive after
 * dispose.
 */
package ru.gg.lib.billing;

import android.app.Activity;
import android.content.Intent;

import ru.gg.lib.app.AdStateStore;
import ru.gg.lib.util.LogConfig;

public class PurchaseManager {

    /**
     * Becomes true only in the successful setup callback, and is reset by a later inventory
     * failure or by startSetup. It is separate from the helper's own setup state, which
     * isHelperReady reports.
     */
    private boolean setupDone;

	/**
	 * Null after dispose. All three callbacks check it first, so results that arrive late are
	 * dropped.
	 */
	BillingHelper billingHelper;

	BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result,
                Purchase purchase)
        {
            LogConfig.logger.log("Purchase finished: " + result
                    + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            // A failed or empty result leaves the stored ad flag unchanged, but the activity is
            // still told to refresh.
            if (result.isFailure() || purchase == null) 
            {
                notifyListener();
                return;
            }

            if (!"remove_ads".equals(purchase.getSku())) 
            {
                return;
            }

            LogConfig.logger.log("Purchase info: " + PurchaseState.fromIndex(purchase.getPurchaseState()) + " " + purchase.getDeveloperPayload());
            // Any state other than the one at PURCHASED's ordinal stores false, so this path can
            // also clear the flag.
            callback.setAdsPurchased(purchase.getPurchaseState() == PurchaseState.PURCHASED.ordinal());

            notifyListener();
        }
    };
	/**
	 * Built in the constructor and handed to queryInventoryAsync by the setup callback once setup
	 * succeeds.
	 */
	private final BillingHelper.QueryInventoryListener inventoryListener;

	private Activity activity;
    private AdStateStore callback;

    /**
     * notifyListener casts the activity, so the activity must implement PurchaseStateListener or
     * construction throws RuntimeException. Call startSetup afterwards to load the current state.
     */
    public PurchaseManager(Activity activity, String base64EncodedPublicKey, AdStateStore callback) {
        this.activity = activity;
        this.inventoryListener = new BillingHelper.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) return;

                LogConfig.logger.log("onQueryInventoryFinished: "
                        + result + " " + inventory);
                if (result.isFailure()) {
                    // An inventory failure also resets setupDone, so isSetupDone reports false
                    // even though the helper connected.
                    setupDone = false;
                    notifyListener();
                    return;
                }

                // do we have the premium upgrade?
                final Purchase premiumPurchase = inventory
                        .getPurchase("remove_ads");
                LogConfig.logger.log("Remove ads: " + premiumPurchase);

                if (premiumPurchase != null) {
                    LogConfig.logger.log("Purchase info: " + PurchaseState.fromIndex(premiumPurchase.getPurchaseState()) + " " + premiumPurchase.getDeveloperPayload());
                }

                // Unlike the purchase path, the absence of a remove_ads purchase here stores
                // false, so the flag follows the inventory result.
                PurchaseManager.this.callback.setAdsPurchased(premiumPurchase != null && premiumPurchase.getPurchaseState() == PurchaseState.PURCHASED.ordinal());

                notifyListener();
            }
        };
        this.billingHelper = new BillingHelper(activity, base64EncodedPublicKey);
        this.callback = callback;

        if(!(this.activity instanceof PurchaseStateListener)) {
            throw new RuntimeException("Activity must implement PurchaseStateListener interface");
        }
    }

    /**
     * Needs a non-null activity. Callers reach it only after checking billingHelper, which dispose
     * clears together with activity.
     */
    private void notifyListener() {
        PurchaseStateListener listener = (PurchaseStateListener) activity;
        listener.updatePurchaseState();
    }

    /**
     * setupDone stays false until the asynchronous setup reports success. Only then is the
     * inventory query started, so the ad flag is set after setup, not here.
     */
    public void startSetup() {
        setupDone = false;
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {

                if (billingHelper == null) return;

                LogConfig.logger.log("mHelper = " + billingHelper + " result = "
                        + result);

                if (result.isFailure()) 
                {
                    setupDone = false;
                    notifyListener();
                    return;
                }

                setupDone = true;

                billingHelper.endAsync();
                billingHelper.queryInventoryAsync(inventoryListener);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode,
            Intent data) 
    {
        if(billingHelper == null) return false;
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Can be true while isSetupDone() is false, for example after setup succeeded but the
     * inventory query failed.
     */
    public boolean isHelperReady() {
        return billingHelper != null && billingHelper.isSetupDone();
    }

    /**
     * Uses billingHelper without a null check, so call it only before dispose. The outcome goes to
     * purchaseListener.
     */
    public void launchPurchase() {
        billingHelper.endAsync();
        billingHelper.launchPurchaseFlow(activity, "remove_ads", 1509,
                purchaseListener);
    }

    /**
     * Call on exit to prevent leaks
     */
    public void dispose() {
        // Clearing billingHelper makes pending callbacks return early, and dropping activity means
        // this object no longer holds it.
        activity = null;
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    /**
     * Turns true before the inventory result arrives, so it does not mean the ad flag is already
     * up to date.
     */
    public boolean isSetupDone() {
        return setupDone;
    }
}
