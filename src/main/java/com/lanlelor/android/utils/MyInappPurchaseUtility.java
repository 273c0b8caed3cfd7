/*
 * Wraps one Activity's IabHelper so the app can buy items and subscriptions, list past purchases
 * and consume them. initializeConnection must run first: it builds the helper from the public key
 * string resource and starts setup without blocking. Setup later reports its result to the stored
 * listener and sets inAppPurchaseUtilityAvailable. Each purchase, subscription, query and consume
 * call does nothing while mHelper is null, and each one clears the helper's in-progress flag
 * before it starts. unBindFromService disposes the helper and sets it to null, so those calls do
 * nothing until initializeConnection runs again.
 */
package com.lanlelor.android.utils;

import android.app.Activity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Listeners.MyIabHelperListener;

public class MyInappPurchaseUtility {

    public IabHelper mHelper;
    private Activity mContext;
    /**
     * Set to true only when setup succeeds, and set back to false only when queryInventoryAsync
     * throws IllegalStateException; unBindFromService leaves it unchanged, so it can still read
     * true after the helper is gone.
     */
    public boolean inAppPurchaseUtilityAvailable = false;

    public MyInappPurchaseUtility(Activity c) {
        mContext = c;
    }


    /**
     * The setup callback reads this field when setup finishes, not when the call was made. A
     * second initializeConnection call made before the first setup ends redirects the first result
     * to the new listener.
     */
    private MyIabHelperListener listener;

    public void initializeConnection(MyIabHelperListener myListener) {
        listener = myListener;
        String base64EncodedPublicKey = mContext.getString(R.string.inapp_purchase_key);

        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.i("", "the iab helper is called " + result.getResponse() + result.getMessage());
                // Response 3 is checked before isSuccess so that it reaches IabHelperNotAvailable
                // instead of being treated as a generic failure.
                if (result.getResponse() == 3) {

                    if (listener != null)
                        listener.IabHelperNotAvailable();


                } else if (!result.isSuccess()) {

                    // Any other failure is only logged: the listener is not called and the
                    // availability flag stays false, so callers waiting on IabHelperConnected get
                    // no result.
                    Log.d("", "Problem setting up In-app Billing: " + result);


                } else {
                    // Hooray, IAB is fully set up!
                    inAppPurchaseUtilityAvailable = true;

                    if (listener != null)
                        listener.IabHelperConnected();

                    Log.d("", "No Problem setting up In-app Billing: " + result);

                }
            }
        });


    }

    /**
     * The reference is nulled whether or not dispose throws, so later purchase or query calls
     * silently do nothing.
     */
    public void unBindFromService() {

        try {
            if (mHelper != null) {
                mHelper.dispose();
            }
            mHelper = null;

        } catch (Exception e) {
            mHelper = null;
        }

    }

    public void purchaseItem(String productId, IabHelper.OnIabPurchaseFinishedListener purchaseFinished, String payload) {
        if (mHelper != null) {
            // clear any pending async operation flag before launching the purchase flow
            mHelper.flagEndAsync();
            // Request code 10001 is passed to launchPurchaseFlow; purchaseSubscription uses 10002.
            mHelper.launchPurchaseFlow(mContext, productId, 10001,
                    purchaseFinished, payload);
        }

    }


    /**
     * Returns null before initializeConnection, after unBindFromService and after setIabHelper.
     */
    public IabHelper getIabHelper() {

        return mHelper;

    }


    /**
     * Drops the reference without calling dispose, unlike unBindFromService.
     */
    public void setIabHelper() {
        mHelper = null;

    }

    public void queryForPurchasedItems(IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener) {

        if (mHelper != null) {

            mHelper.flagEndAsync();
            try {
                // A thrown IllegalStateException only clears the availability flag; the query
                // listener is never called in that case.
                mHelper.queryInventoryAsync(queryInventoryFinishedListener);
            } catch (IllegalStateException e) {
                inAppPurchaseUtilityAvailable = false;
            }
        }

    }

    /**
     * initiate Consumption of purchased item
     *
     * @param purchase
     * @param onConsumeFinishedListener
     */
    public void consumeItem(Purchase purchase, IabHelper.OnConsumeFinishedListener onConsumeFinishedListener) {
        if (mHelper != null) {
            mHelper.flagEndAsync();
            mHelper.consumeAsync(purchase, onConsumeFinishedListener);
        }

    }

    public void purchaseSubscription(String SKU, IabHelper.OnIabPurchaseFinishedListener subPurchaseFinishedListener, String extraData) {
        if (mHelper != null) {
            mHelper.flagEndAsync();
            mHelper.launchSubscriptionPurchaseFlow(mContext, SKU, 10002, subPurchaseFinishedListener);
        }
    }

}
