package ru.gg.lib.billing;

/**
 * The store's response code of one billing operation; 0 is success.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != 0;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
