package com.android.billingclient.api;

/**
 * Test-only access to the billing stand-in's purchase list: a test adds a paid purchase and clears
 * it again when done.
 */
public final class TestPurchases {

    private TestPurchases() {
    }

    public static void add(Purchase purchase) {
        BillingClient.purchases.add(purchase);
    }

    public static void clear() {
        BillingClient.purchases.clear();
    }
}
