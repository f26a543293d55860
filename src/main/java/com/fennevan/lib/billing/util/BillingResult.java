package com.fennevan.lib.billing.util;

/**
 * The outcome of a billing operation: the store's response code, or one of BillingHelper's own
 * negative codes, with a message.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    /**
     * Only 0 is success; every store code and every negative code of BillingHelper's own is a
     * failure.
     */
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // For example: "User canceled. (response -1005)".
        return message + " (response " + response + ")";
    }
}
