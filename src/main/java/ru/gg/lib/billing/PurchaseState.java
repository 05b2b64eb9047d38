package ru.gg.lib.billing;

/**
 * Ordinals are the store's purchase state codes.
 */
public enum PurchaseState {
    PURCHASED, CANCELED, REFUNDED;

    /**
     * Null for a code the store does not define.
     */
    public static PurchaseState fromIndex(int index) {
        PurchaseState[] values = values();
        return index >= 0 && index < values.length ? values[index] : null;
    }
}
