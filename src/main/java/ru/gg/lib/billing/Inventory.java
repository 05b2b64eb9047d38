package ru.gg.lib.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the store reports as owned, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    @Override
    public String toString() {
        return "Inventory: " + purchases.keySet();
    }
}
