/*
 * Holds listing fields read from a product JSON string together with a caller-supplied item name.
 * toString returns the raw JSON.
 */
package ru.gg.lib.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    String productId;
    String title;
    String description;
    String itemName;
    String price;
    String type;
    String json;

    public SkuDetails(String itemName, String json) throws JSONException {
        this.itemName = itemName;
        this.json = json;
        // Malformed JSON throws JSONException. Missing keys become empty strings because optString
        // is used.
        JSONObject o = new JSONObject(this.json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() { return productId; }

    @Override
    public String toString() {
        return json;
    }
}
