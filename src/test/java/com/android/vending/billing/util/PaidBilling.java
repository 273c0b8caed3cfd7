package com.android.vending.billing.util;

/**
 * The tests' switch of the billing helper stand-in to paid: each purchase or subscription flow ends
 * with a purchase of the SKU asked for, or the device owns a purchase, and consumption succeeds.
 * unpaid() puts the stand-in's unpaid store back.
 */
public final class PaidBilling {

    private PaidBilling() {
    }

    /** Each flow ends with a new purchase (new order id and token). */
    public static void paid() {
        paid(null);
    }

    /** Each flow ends with a purchase carrying this order id and token (a receipt Google hands out again). */
    public static void paid(final String receipt) {
        IabHelper.store = new IabHelper.Store() {
            @Override
            Purchase purchase(String itemType, String sku) {
                String id = receipt != null ? receipt : "GPA.test-" + Long.toHexString(System.nanoTime());
                return new Purchase(itemType, sku, id, "token-" + id, 0);
            }

            @Override
            boolean consume(Purchase purchase) {
                return true;
            }
        };
    }

    /** The device owns a purchase of this SKU, paid but not yet consumed, until it is consumed. */
    public static void owned(final String sku) {
        final String id = "GPA.owned-" + Long.toHexString(System.nanoTime());
        final boolean[] consumed = {false};
        IabHelper.store = new IabHelper.Store() {
            @Override
            Inventory queryInventory() {
                Inventory inventory = new Inventory();
                if (!consumed[0]) {
                    inventory.addPurchase(new Purchase(IabHelper.ITEM_TYPE_INAPP, sku, id, "token-" + id, 0));
                }
                return inventory;
            }

            @Override
            boolean consume(Purchase purchase) {
                consumed[0] = true;
                return true;
            }
        };
    }

    public static void unpaid() {
        IabHelper.store = new IabHelper.Store();
    }
}
