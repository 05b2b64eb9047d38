// Stand-in for the Play Store's in-app billing service. It answers unpaid: it owns nothing, and a
// purchase request comes back not bought. Only a test's own call to answerWithPurchase makes it
// answer with a purchase.
package com.android.vending.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final BillingService instance = new BillingService();

    private String purchaseSku;
    private String purchaseData;
    private String signature;

    private BillingService() {
    }

    public static BillingService get() {
        return instance;
    }

    /** For tests only: from now on the store owns, and sells, this signed purchase of the SKU. */
    public void answerWithPurchase(String sku, String purchaseData, String signature) {
        this.purchaseSku = sku;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public boolean isBillingSupported(String packageName) {
        return true;
    }

    /** Owned purchases, each as {purchase data, signature}. */
    public List<String[]> getPurchases(String packageName) {
        List<String[]> purchases = new ArrayList<>();
        if (purchaseData != null) {
            purchases.add(new String[]{purchaseData, signature});
        }
        return purchases;
    }

    /** What the store's purchase screen hands back for a request to buy the SKU. */
    public Intent buy(String packageName, String sku, String developerPayload) {
        Intent result = new Intent();
        if (purchaseData != null && sku.equals(purchaseSku)) {
            result.putExtra(RESPONSE_CODE, RESULT_OK);
            result.putExtra(PURCHASE_DATA, purchaseData);
            result.putExtra(DATA_SIGNATURE, signature);
        } else {
            result.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        }
        return result;
    }
}
