/*
 * Wraps Android's Base64 decoding so that malformed input surfaces as the checked
 * BillingException, which billing callers must handle, rather than an unchecked exception.
 */
package ru.gg.lib.billing;

import android.util.Base64;

public final class Base64Decoder {
    private Base64Decoder() {
    }

    /**
     * Decodes standard Base64; malformed input throws BillingException.
     */
    public static byte[] decode(String s) throws BillingException {
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new BillingException("Bad Base64 input", e);
        }
    }
}
