/*
 * Buys the VIP subscription through the in-app billing helper and then registers the receipt with
 * the Parse cloud function "registerSubscriptionForAndroid". A click calls
 * purchaseSubscriptionItem, which tags the attempt with a random UUID. When the store reports
 * success, it calls registerSubscriptionReceipt with informUser true.
 * purchasesReceivedTakeNoAction makes the same call with informUser false for a VIP subscription
 * it finds already purchased in an inventory. The registration callback shows popups and sets the
 * shared static MyUtility.isUserVip on success, and the error popup's retry button re-runs
 * registration with the same purchase and UUID.
 */
package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.lanlelor.android.raw.AnalyticEvents;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.raw.PurchaseStoreItemEnum;
import com.lanlelor.android.raw.RegisterReceiptEnum;
import com.lanlelor.android.raw.database.AppLoggingTags;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.ErrorUtil;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inAppPurchaseUtility, loader and getPurchasedItemsToCheckForAds from GeneralActivity, and
 * static helpers from PurchaseStoreActivity for all recharge and purchase logging.
 */
public class SubscribeActivity extends GeneralActivity {

    private View subscribeLayout;
    private TextView subscribeButton;
    /**
     * Correlation id for one purchase attempt, passed to every sendInAppRechargeLog call made for
     * that attempt so its log entries carry the same id; the callback reads the field when it
     * runs.
     */
    private UUID currentRequestGuid;
    public static boolean disableBackgroundCheckOnSubscription = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscribe);

        initializeBackButton();
        initializeViews();
        QueryStoreForPurchases();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onForeground() {
        super.onForeground();

    }

    private void initializeViews() {
        subscribeButton = (TextView) findViewById(R.id.subscription_activity_subscribe_button);
        subscribeLayout = findViewById(R.id.subscription_activity_subscribe_layout);
        // The button starts the purchase directly; only the click on the surrounding layout
        // consults DefaultConfig.isSubscriptionEnabled before purchasing.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SKU comes from the vip_subscription string resource, and the package name is
                // passed as the developer payload.
                purchaseSubscriptionItem(getString(R.string.vip_subscription), getPackageName());
            }
        });
        subscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DefaultConfig.isSubscriptionEnabled) {
                    purchaseSubscriptionItem(getString(R.string.vip_subscription), getPackageName());
                } else {
                    showSubscriptionNotAvailable(v.getContext());
                }
            }
        });

        subscribeButton.setText(getString(R.string.subscribe_now_for));

    }

    /**
     * Needs inAppPurchaseUtility to be present and report itself available; otherwise the
     * no-account popup is shown and nothing is logged. The store callback takes one of three
     * paths: a failed result, a success whose SKU is empty (logged as a failure, no popup, no
     * registration), or a real success. A real success shows the loader and registers the receipt
     * with informUser true.
     */
    public void purchaseSubscriptionItem(final String key, String developerPayLoad) {

        Log.i("", "the purchased item is: " + key);

        if (inAppPurchaseUtility != null && inAppPurchaseUtility.inAppPurchaseUtilityAvailable) {

            // A fresh id is made on every attempt, so the pre-request log entry and all later
            // entries for this click share it.
            currentRequestGuid = UUID.randomUUID();
            PurchaseStoreActivity.sendInAppRechargeLog(this, key, AppLoggingTags.preSubscriptionRequest, currentRequestGuid.toString(), RegisterReceiptEnum.Subscription, null, "", null);

            inAppPurchaseUtility.purchaseSubscription(key, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isFailure()) {

                        // -1005: the user cancelled the purchase flow
                        if (result.getResponse() != -1005) {
                            // The failure is logged only for responses other than -1005, so a user
                            // cancel is recorded under its own tag in the else branch instead.
                            PurchaseStoreActivity.sendInAppRechargeLog(SubscribeActivity.this, key, AppLoggingTags.preSubscriptionRequestFailed, currentRequestGuid.toString(), RegisterReceiptEnum.Subscription, null, "", result);

                            // Handle error
                            if (purchase != null && purchase.getSku() != null && purchase.getSku().length() > 0) {
                                PurchaseStoreActivity.logInAppPurchase(SubscribeActivity.this, purchase.getSku(), purchase.getToken(), true, result, RegisterReceiptEnum.Subscription);
                            } else {
                                PurchaseStoreActivity.logInAppPurchase(SubscribeActivity.this, key, "UNDEFINED", true, result, RegisterReceiptEnum.Subscription);
                            }
                            // 7: item already owned
                            if (result.getResponse() == 7) {
                                // Response 7 gets the pending-purchases popup, whose OK button
                                // re-checks purchases; every other failure code gets the generic
                                // error popup.
                                showIncompletePurchase(purchase);
                            } else {
                                showErrorPopup();
                            }

                        } else {
                            // On cancel, purchases are re-checked with true and the cancel is
                            // logged; no popup is shown.
                            getPurchasedItemsToCheckForAds(true);
                            PurchaseStoreActivity.sendInAppRechargeLog(SubscribeActivity.this, key, AppLoggingTags.preSubscriptionRequestCanceled, currentRequestGuid.toString(), RegisterReceiptEnum.Subscription, null, "", null);
                        }

                        Log.i("", "Error purchasing subscription: " + result.getResponse() + " / " + result.getMessage());

                    } else if (purchase.getSku().equals("")) {
                        // An empty SKU on a successful result is treated as a failure and logged
                        // with a text message instead of an IabResult.
                        PurchaseStoreActivity.sendInAppRechargeLog(SubscribeActivity.this, key, AppLoggingTags.preSubscriptionRequestFailed, currentRequestGuid.toString(), RegisterReceiptEnum.Subscription, null, "", "Error purchasing subscription: the sku returned is empty");

                        PurchaseStoreActivity.logInAppPurchase(SubscribeActivity.this, key, "UNDEFINED", true, "Error purchasing subscription: the sku returned is empty", RegisterReceiptEnum.Subscription);

                        Log.i("", "Error purchasing subscription: " + result);

                    } else {
                        Log.i("", "the subscription purchase is successful: " + purchase.getSku() + " / " + purchase.getToken() + " / " + purchase.getToken());

                        Log.i("", "the subscription purchase is successful: " + purchase.toString());

                        // The success entry is logged under the purchase's own SKU, token and
                        // order id rather than the requested key.
                        PurchaseStoreActivity.sendInAppRechargeLog(SubscribeActivity.this, purchase.getSku(), AppLoggingTags.preSubscriptionRequestSucceeded, currentRequestGuid.toString(), RegisterReceiptEnum.Subscription, purchase.getToken(), purchase.getOrderId(), null);

                        // The loader is shown here, and registerSubscriptionReceipt checks
                        // isShowing so it does not show it a second time.
                        if (loader != null) {
                            loader.show();
                        }

                        registerSubscriptionReceipt(SubscribeActivity.this, purchase, true, currentRequestGuid.toString());
                    }
                }
            }, developerPayLoad);
        } else {
            PurchaseStoreActivity.showNoAccountSetPopup(SubscribeActivity.this);
        }
    }

    /**
     * Shows the pending-purchases popup; OK re-runs getPurchasedItemsToCheckForAds(true) and then
     * hides it.
     */
    public void showIncompletePurchase(Purchase purchase) {

        final Popup pop = new Popup(SubscribeActivity.this);

        pop.setPopupTitle(getString(R.string.pending_purchases));

        pop.show();

        pop.setRightButtonText(getString(R.string.ok));

        pop.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPurchasedItemsToCheckForAds(true);
                pop.hide();
            }
        });
    }

    /**
     * For each SKU from getPurchaseStoreArrayKeys, registration runs silently (informUser false)
     * only when every nested check holds. Those checks are: the purchase is in state 0, its item
     * type is Subscription, the SKU equals vip_subscription, the user is not already VIP locally,
     * a Parse user exists without a User.professional_obj object, and the app language is Arabic.
     * Example: a purchased vip_subscription while MyUtility.isUserVip is already true leads to no
     * call.
     */
    @Override
    public void purchasesReceivedTakeNoAction(IabResult result, Inventory inventory) {

        super.purchasesReceivedTakeNoAction(result, inventory);
        // Null results or inventories are skipped after the superclass has handled them.
        if (result != null && inventory != null) {

            String[] skus = MyUtility.getPurchaseStoreArrayKeys(this);

            for (int i = 0; i < skus.length; i++) {
                // purchase state 0: purchased
                if (inventory.getPurchase(skus[i]) != null && inventory.getPurchase(skus[i]).getPurchaseState() == 0) {

                    Log.i("", "the subscription is: " + inventory.getPurchase(skus[i]).toString());

                    if (inventory.getPurchase(skus[i]).getItemType().equals(PurchaseStoreItemEnum.Subscription.getValue())) {
                        if (skus[i].equals(getString(R.string.vip_subscription))) {
                            if (inventory.getPurchase(skus[i]).getPurchaseState() == 0) {
                                if (!MyUtility.isUserVip) {
                                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getParseObject(User.professional_obj) == null) {
                                        if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
                                            // Reuses the id of an earlier attempt in this activity
                                            // if there is one, so silent registration logs join
                                            // that attempt.
                                            if (currentRequestGuid == null) {
                                                currentRequestGuid = UUID.randomUUID();
                                            }
                                            registerSubscriptionReceipt(this, inventory.getPurchase(skus[i]), false, currentRequestGuid.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Static so that showErrorPopup's retry can call it for any GeneralActivity. It needs info to
     * carry a SKU and token. It logs the recharge request, then calls the cloud function. The
     * callback always hides the loader. With informUser true it reports every outcome in a popup;
     * with informUser false it only logs, and it finishes mContext on success.
     */
    public static void registerSubscriptionReceipt(final GeneralActivity mContext, final Purchase info, final boolean informUser, final String uuidToUse) {

        if (informUser) {
            // The loader is shown only when the user is being informed and it is not already
            // visible.
            if (mContext.loader != null && mContext.loader.isShowing == false) {
                mContext.loader.show();
            }
        }

        PurchaseStoreActivity.sendInAppRechargeLog(mContext, info.getSku(), AppLoggingTags.preSubscriptionRequestRecharge, uuidToUse, RegisterReceiptEnum.Subscription, info.getToken(), info.getOrderId(), null);

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("packageName", mContext.getPackageName());
        params.put("subscriptionId", info.getSku());
        params.put("token", info.getToken());
        params.put("deviceIdentifier", mContext.getDeviceIdentifier());

        // A null order id leaves the "orderId" key out of the parameters instead of sending null.
        if (info.getOrderId() != null) {
            params.put("orderId", info.getOrderId());
        }

        params.put("appLanguage", MyUtility.getLanguageCode(MyUtility.getLanguageId()));

        // The reply map is expected to hold a Boolean "hasError" and, when that is true, an int
        // "errorCode" and an "error" message, which the branches below cast directly.
        ParseCloud.callFunctionInBackground("registerSubscriptionForAndroid", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> hashMap, ParseException e) {

                if (mContext.loader != null) {
                    mContext.loader.hide();
                }

                if (informUser) {
                    if (e == null) {
                        if ((Boolean) hashMap.get("hasError")) {
                            // Only TransactionIdAlreadyExist passes retryable false, so its popup
                            // offers just the contact button. Every other code, including
                            // InvalidReceipt, also gets a retry button.
                            if (((int) hashMap.get("errorCode")) == Errors.TransactionIdAlreadyExist.getValue()) {
                                showErrorPopup(mContext, info, ErrorUtil.getErrorMessage(((int) hashMap.get("errorCode")), mContext), false, hashMap, e, PurchaseStoreItemEnum.Subscription, uuidToUse);
                            } else if (((int) hashMap.get("errorCode")) == Errors.InvalidReceipt.getValue()) {
                                showErrorPopup(mContext, info, ErrorUtil.getErrorMessage(((int) hashMap.get("errorCode")), mContext), true, hashMap, e, PurchaseStoreItemEnum.Subscription, uuidToUse);
                            } else {
                                showErrorPopup(mContext, info, ErrorUtil.getErrorMessage(((int) hashMap.get("errorCode")), mContext), true, hashMap, e, PurchaseStoreItemEnum.Subscription, uuidToUse);
                            }

                            // The error log text is the localized message followed by the raw
                            // code, e.g. the message for code 5 becomes "<message> 5".
                            PurchaseStoreActivity.sendInAppRechargeLog(mContext, info.getSku(), AppLoggingTags.postSubscriptionRequestRechargeError, uuidToUse, RegisterReceiptEnum.Subscription, info.getToken(), info.getOrderId(), ErrorUtil.getErrorMessage((int) hashMap.get("errorCode"), mContext) + " " + hashMap.get("errorCode"));
                            PurchaseStoreActivity.logInAppPurchase(mContext, info.getSku(), info.getToken(), true, ErrorUtil.getErrorMessage((int) hashMap.get("errorCode"), mContext), RegisterReceiptEnum.Subscription);

                            Log.i("", "the registration subscription error occured while registering: " + hashMap.get("error") + " / " + hashMap.get("errorCode"));
                        } else {

                            // JSONObject.put declares JSONException, so any of the three analytics
                            // sends that fails is caught here. The success popup, VIP flag and
                            // logs below still run.
                            JSONObject properties = new JSONObject();

                            try {
                                properties.put("PurchaseID", info.getSku());
                                AnalyticsUtils.sendEvent(AnalyticEvents.Subscribe_VIP, properties);

                                //send to fabric
                                AnalyticsUtils.sendFabricPurchaseEvent(mContext, info.getSku(),AnalyticEvents.Subscribe_VIP);

                                //send to Facebook
                                AnalyticsUtils.sendFacebookPurchaseEvent(mContext, info.getSku());

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            showSubscriptionSuccessPopup(mContext);
                            // Setting the shared static flag makes later calls of
                            // purchasesReceivedTakeNoAction skip registering again.
                            MyUtility.isUserVip = true;
                            PurchaseStoreActivity.sendInAppRechargeLog(mContext, info.getSku(), AppLoggingTags.postSubscriptionRequestRechargeSuccess, uuidToUse, RegisterReceiptEnum.Subscription, info.getToken(), info.getOrderId(), null);

                            PurchaseStoreActivity.logInAppPurchase(mContext, info.getSku(), info.getToken(), false, null, RegisterReceiptEnum.Subscription);
                        }

                        Log.i("", "the registration subscription is successful");
                    } else {

                        // A Parse exception means the call itself failed, so hashMap is not read
                        // in this branch; it is passed to the popup only as it came back.
                        Log.i("", "the registration subscription is error: " + e.getMessage() + " / " + e.getCode());

                        // 141: cloud code script error
                        if (e.getCode() == ParseException.SCRIPT_ERROR) {
                            // Both exception cases are retryable; only the message differs for
                            // SCRIPT_ERROR.
                            showErrorPopup(mContext, info, mContext.getString(R.string.error_purchase_failed), true, hashMap, e, PurchaseStoreItemEnum.Subscription, uuidToUse);
                        } else {
                            showErrorPopup(mContext, info, mContext.getString(R.string.error_occured), true, hashMap, e, PurchaseStoreItemEnum.Subscription, uuidToUse);
                        }

                        PurchaseStoreActivity.sendInAppRechargeLog(mContext, info.getSku(), AppLoggingTags.postSubscriptionRequestRechargeError, uuidToUse, RegisterReceiptEnum.Subscription, info.getToken(), info.getOrderId(), e);

                        PurchaseStoreActivity.logInAppPurchase(mContext, info.getSku(), info.getToken(), true, e, RegisterReceiptEnum.Subscription);

                    }
                } else {
                    // The silent path shows no popup; only a reply without hasError sets VIP, logs
                    // success and closes the activity, while both kinds of failure are just
                    // logged.
                    if (e == null) {
                        if (!((Boolean) hashMap.get("hasError"))) {
                            MyUtility.isUserVip = true;
                            PurchaseStoreActivity.sendInAppRechargeLog(mContext, info.getSku(), AppLoggingTags.postSubscriptionRequestRechargeSuccess, uuidToUse, RegisterReceiptEnum.Subscription, info.getToken(), info.getOrderId(), null);
                            PurchaseStoreActivity.logInAppPurchase(mContext, info.getSku(), info.getToken(), false, null, RegisterReceiptEnum.Subscription);
                            mContext.finish();
                        } else {
                            PurchaseStoreActivity.sendInAppRechargeLog(mContext, info.getSku(), AppLoggingTags.postSubscriptionRequestRechargeError, uuidToUse, RegisterReceiptEnum.Subscription, info.getToken(), info.getOrderId(), e);
                            PurchaseStoreActivity.logInAppPurchase(mContext, info.getSku(), info.getToken(), true, e, RegisterReceiptEnum.Subscription);

                        }
                    } else {
                        PurchaseStoreActivity.sendInAppRechargeLog(mContext, info.getSku(), AppLoggingTags.postSubscriptionRequestRechargeError, uuidToUse, RegisterReceiptEnum.Subscription, info.getToken(), info.getOrderId(), e);
                        PurchaseStoreActivity.logInAppPurchase(mContext, info.getSku(), info.getToken(), true, e, RegisterReceiptEnum.Subscription);

                    }

                }

            }
        });
    }

    /**
     * The contact button opens ContactUsActivity with the purchase token, the current Parse user's
     * object id and the error details. A retry button is added only when retryable is true and
     * re-registers with the same purchase and uuid.
     */
    public static void showErrorPopup(final GeneralActivity mContext, final Purchase purchase, String title, boolean retryable, final HashMap<String, Object> result, final ParseException e, final PurchaseStoreItemEnum purchaseStoreItem, final String uuid) {

        final Popup pup = new Popup(mContext);

        pup.setPopupTitle(title);

        pup.setRightButtonText(mContext.getString(R.string.call_us));

        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactUsActivity.class);
                intent.putExtra(Constants.CONTACT_US_RECEIPT, purchase.getToken());
                // Expects a logged-in Parse user at click time.
                intent.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
                // A ParseException takes precedence for the error details; otherwise the code and
                // message come from the server reply, and nothing is added when there is no reply.
                if (e == null) {
                    if (result != null) {
                        intent.putExtra(Constants.CONTACT_US_ERROR_CODE, (int) result.get("errorCode"));
                        intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, (String) result.get("error"));
                    }
                } else {
                    intent.putExtra(Constants.CONTACT_US_ERROR_CODE, e.getCode());
                    intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, e.getMessage());
                }
                mContext.startActivity(intent);
                pup.hide();
            }
        });

        if (retryable) {
            pup.setLeftButtonText(mContext.getString(R.string.retry));

            pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For item types other than Subscription, retry only closes the popup.
                    if (purchaseStoreItem == PurchaseStoreItemEnum.Subscription) {
                        registerSubscriptionReceipt(mContext, purchase, true, uuid);
                    }
                    pup.hide();
                }
            });
        }

        pup.show();

    }

    /**
     * OK closes the popup and finishes the given activity, ending the subscribe screen after a
     * purchase it registered.
     */
    public static void showSubscriptionSuccessPopup(final Activity mContext) {

        final Popup pup = new Popup(mContext);

        pup.setPopupTitle(mContext.getString(R.string.success_you_are_vip));

        pup.setRightButtonText(mContext.getString(R.string.ok));

        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                mContext.finish();
            }
        });

        pup.show();
    }

    /**
     * Shown when the layout is tapped while DefaultConfig.isSubscriptionEnabled is false; OK only
     * closes it.
     */
    public static void showSubscriptionNotAvailable(Context context) {

        final Popup pup = new Popup(context);

        pup.setPopupTitle(context.getString(R.string.subs_not_available));

        pup.setRightButtonText(context.getString(R.string.ok));

        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        pup.show();
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }
}
