/*
 * Stand-in for Inventory of Google's in-app billing helper (com.android.vending.billing.util),
 * which no registry serves: the purchases owned, by SKU. The stand-in's inventory holds none;
 * only code in this package (a test's) can add one.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
