/*
 * Parses the store's purchase JSON once, in the constructor, keeping the product id, purchase
 * state and developer payload, plus the raw text for toString. Missing fields fall back to the
 * defaults of optString and optInt (an empty string and 0), so only text that is not a JSON object
 * throws JSONException.
 */
package ru.gg.lib.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON data and the signature over it.
 */
public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String developerPayload;
    private final String originalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
