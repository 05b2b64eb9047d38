/*
 * A checked exception for billing failures, carrying a message and the underlying cause.
 */
package ru.gg.lib.billing;

public class BillingException extends Exception {
    public BillingException(String message, Throwable cause) {
        super(message, cause);
    }
}
