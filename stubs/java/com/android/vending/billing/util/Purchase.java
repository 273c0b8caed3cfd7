/*
 * Stand-in for Purchase of Google's in-app billing helper (com.android.vending.billing.util),
 * which no registry serves. The stand-in never makes one; only code in this package (a test's)
 * can.
 */
package com.android.vending.billing.util;

public class Purchase {

    private final String itemType;
    private final String sku;
    private final String orderId;
    private final String token;
    private final int purchaseState;

    Purchase(String itemType, String sku, String orderId, String token, int purchaseState) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.purchaseState = purchaseState;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
