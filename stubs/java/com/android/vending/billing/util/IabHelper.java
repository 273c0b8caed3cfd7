/*
 * Stand-in for IabHelper of Google's in-app billing helper (com.android.vending.billing.util),
 * which no registry serves. Billing is not rebuilt, and it answers unpaid: setup succeeds, the
 * inventory holds no purchase, a purchase or subscription flow ends with a failure and no
 * purchase, and consuming fails. Answers come later on the main looper, as from the helper.
 *
 * The answers come from the package-private Store. Only a test, with code in this package among
 * the tests, may set another Store to make it answer paid (or billing unavailable); nothing outside
 * the tests does.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    /**
     * What the store answers. This one answers unpaid.
     */
    static class Store {

        /**
         * The answer to setup: billing is there.
         */
        IabResult setup() {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        }

        Inventory queryInventory() {
            return new Inventory();
        }

        /**
         * The purchase a flow ends with, or null for none.
         */
        Purchase purchase(String itemType, String sku) {
            return null;
        }

        boolean consume(Purchase purchase) {
            return false;
        }
    }

    static Store store = new Store();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        final IabResult result = store.setup();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * After dispose, no answer that is still on its way is delivered.
     */
    public void dispose() {
        disposed = true;
    }

    /**
     * Public because MyInappPurchaseUtility calls it. No operation is ever left pending here, so
     * there is nothing to clear.
     */
    public void flagEndAsync() {
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = store.queryInventory();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        endPurchaseFlow(store.purchase(ITEM_TYPE_INAPP, sku), sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        endPurchaseFlow(store.purchase(ITEM_TYPE_SUBS, sku), sku, listener);
    }

    private void endPurchaseFlow(final Purchase purchase, String sku, final OnIabPurchaseFinishedListener listener) {
        final IabResult result = purchase != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                : new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing is a stand-in here: no purchase of " + sku + " was made.");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /**
     * The stand-in starts no purchase screen, so no result belongs to it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = store.consume(purchase)
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    private void post(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    answer.run();
                }
            }
        });
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
