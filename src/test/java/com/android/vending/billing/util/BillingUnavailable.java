package com.android.vending.billing.util;

/**
 * Tests only: makes the billing stand-in answer setup as a device without Google Play billing does
 * (response 3, billing unavailable), until restore.
 */
public final class BillingUnavailable {

    private BillingUnavailable() {
    }

    public static void install() {
        IabHelper.store = new IabHelper.Store() {
            @Override
            IabResult setup() {
                return new IabResult(3, "Billing service unavailable on device.");
            }
        };
    }

    public static void restore() {
        IabHelper.store = new IabHelper.Store();
    }
}
