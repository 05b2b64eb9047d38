package ru.gg.lib.billing;

/**
 * Implemented by the activity that buys; told after every billing outcome.
 */
public interface PurchaseStateListener {
    void updatePurchaseState();
}
