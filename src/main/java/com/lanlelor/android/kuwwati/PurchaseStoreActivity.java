/*
 * Runs the coin store screen. It shows a two-column grid built from the purchase_store resource
 * array and the user's balance, and starts a purchase when a tile is tapped. On start it begins
 * four background lookups: promotions, card access, free-store config and card-customer status.
 * These share the callCount counter and the parseException slot, and networkCallReceived rebuilds
 * the adapter with promotion prices only once the counter is back at zero. A tap opens the free
 * store or the subscription screen, or starts a card charge through the "fillRegularBalance" cloud
 * function or a billing purchase. A billing purchase goes from purchaseInappItem to
 * registerInAppReceipt ("rechargeForAndroid") to consumeItem, and every stage is logged under one
 * request UUID.
 */
package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.dordanor.classes.RegisterReceiptObject;
import com.lanlelor.android.adapters.PurchaseStoreRecyclerViewAdapter;
import com.lanlelor.android.raw.AnalyticEvents;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.raw.PurchaseStoreItemEnum;
import com.lanlelor.android.raw.RegisterReceiptEnum;
import com.lanlelor.android.raw.database.AppLoggingTags;
import com.lanlelor.android.raw.database.Balance;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.FreeStoreConfig;
import com.lanlelor.android.raw.database.StoreProductPromotion;
import com.lanlelor.android.raw.database.StripeAccess;
import com.lanlelor.android.service.CallBack;
import com.lanlelor.android.service.ServiceManager;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.ErrorUtil;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.RootUtil;
import com.lanlelor.android.widgets.Popup;
import com.lanlelor.android.widgets.PurchasePopup;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from GeneralActivity that are used but not declared here: loader,
 * inAppPurchaseUtility, adsSku, getDeviceIdentifier, handleError, showNoInternetPopup, the
 * no-argument showErrorPopup and getPurchasedItemsToCheckForAds.
 */
public class PurchaseStoreActivity extends GeneralActivity
{
	private RecyclerView grid;
	/**
	 * Null until the runnable posted in onCreate runs. notifyAdapterWithPromotionValues later
	 * replaces it with a new instance, so nothing should keep a reference to an older adapter.
	 */
	private PurchaseStoreRecyclerViewAdapter gridAdapter;
	/**
	 * True until the first purchasesReceived call that brings a non-null result and inventory.
	 * After that the sweep of leftover consumables does not run again for this activity instance.
	 */
	private boolean consumeItems = true;
	/**
	 * Stays false unless the free-store config row sets it. A failed or not yet finished lookup
	 * therefore makes the Free tile show the unavailable popup.
	 */
	private boolean enableFreeStore = false;
	/**
	 * Set true when the StripeAccess query finds at least one row for the current user. It gates
	 * the card payment path in setClickListenerOnItem.
	 */
	private boolean enableUser = false;
	/**
	 * Null until the promotions query succeeds. It is read only by networkCallReceived.
	 */
	private List<ParseObject> promotionList;
	/**
	 * Number of startup lookups still in flight. Each lookup raises it before its query starts and
	 * lowers it in its callback, and networkCallReceived acts only when it reads zero.
	 */
	private int callCount = 0;
	/**
	 * Last failure among the startup lookups. Nothing resets it, so once any lookup fails,
	 * networkCallReceived shows the error popup instead of refreshing the grid.
	 */
	private ParseException parseException;
	private TextView balance;
	private GridLayoutManager mLayoutManager;
	/**
	 * Product id of the last billing purchase started from this screen.
	 * purchasesReceivedTakeNoAction registers only an owned item that matches it.
	 */
	private String currentSelectedSku = "";
	//request unique identifier
	private UUID currentRequestGuid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//init
		setContentView(R.layout.activity_purchase_store);
		//bind
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		balance = (TextView) findViewById(R.id.purchase_store_balance);
		grid = (RecyclerView) findViewById(R.id.purchase_store_grid_view);
		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		grid.setHasFixedSize(true);
		// Two spans per row. setSpanSize makes subscription rows take both spans and every other
		// row one.
		mLayoutManager = new GridLayoutManager(this, 2);
		// Each row of the purchase_store array is a String[]. This class reads column 1 as the
		// item type, column 2 as the product id, column 6 as the promoted flag, column 7 as the
		// promoted value and column 8 as the price.
		String[][] items = MyUtility.getArrayFromResource(this, R.array.purchase_store);
		// The lookup indexes this array by adapter position, so it relies on the adapter listing
		// rows in the same order as the resource.
		setSpanSize(items);
		grid.setLayoutManager(mLayoutManager);

		// Posting to the grid's queue runs the adapter setup and the lookups after onCreate
		// returns. getUserBallance below therefore starts first.
		grid.post(new Runnable()
		{
			@Override
			public void run()
			{
				// notify the adapter to do its magic
				gridAdapter = new PurchaseStoreRecyclerViewAdapter(PurchaseStoreActivity.this, grid);
				grid.setAdapter(gridAdapter);

				// Without a network none of the lookups start. callCount stays at zero, and the
				// adapter keeps its items without promotions.
				if (MyUtility.isNetworkAvailable(PurchaseStoreActivity.this))
				{
					// The loader comes from the base class and may be null, so every use of it in
					// this class is guarded.
					if (loader != null)
					{
						loader.show();
					}
					// All four calls raise callCount in this same run, before any Parse callback
					// (which arrives on the main thread) can lower it. The counter therefore
					// cannot reach zero until the last lookup has answered.
					getPromotions();
					isUserEnabled();
					getFreeStoreConfigs();
					// With errorPopup false the customer check only joins the startup counter. The
					// empty strings and nulls are used only in popup mode.
					checkIfUserIsCustomer(false, "", "", "", null, null);
				} else
				{
					showNoInternetPopup();
				}
			}
		});
		// Runs whether or not the network check passes; a failed query goes to handleError.
		getUserBallance();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The action-bar home arrow behaves like the back key.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the first Balance row for the current user and writes it into the balance label. If
	 * the user has no row, Parse's getFirst reports it as an exception, which goes to handleError.
	 */
	private void getUserBallance()
	{
		ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.Balance);
		query.whereEqualTo(Balance.user_obj, ParseUser.getCurrentUser());
		query.getFirstInBackground(new GetCallback<ParseObject>()
		{
			@Override
			public void done(ParseObject object, ParseException e)
			{
				if (e == null)
				{
					// A zero balance in Arabic uses the dedicated zero string. Any other amount is
					// formatted with the pattern "#.##" and then converted to locale digits, so
					// 12.5 shows as "12.5" in the current locale.
					if (object.getInt(Balance.amount) == 0 && MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
					{
						balance.setText(getString(R.string.your_balance) + "  " + getString(R.string.zero));
					} else
						balance.setText(getString(R.string.your_balance) + "  " + MyUtility.getNumberInLocaleFormat(MyUtility.changeNumberToEnglishLocale(object.getDouble(Balance.amount), "#.##")));
				} else
				{
					handleError(e);
					Log.i("", "the error is: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Binds a tile's click to the flow for its type column, item[1]. A type that matches none of
	 * the three enum values stays Void, and the click does nothing.
	 */
	public void setClickListenerOnItem(final String[] item, View view)
	{
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//find the type of item
				PurchaseStoreItemEnum psie = PurchaseStoreItemEnum.Void;
				if (item[1].equals(PurchaseStoreItemEnum.Free.getValue())) psie = PurchaseStoreItemEnum.Free;
				else if (item[1].equals(PurchaseStoreItemEnum.InApp.getValue())) psie = PurchaseStoreItemEnum.InApp;
				else if (item[1].equals(PurchaseStoreItemEnum.Subscription.getValue())) psie = PurchaseStoreItemEnum.Subscription;

				if (psie == PurchaseStoreItemEnum.Free)
				{
					//show the free items activity
					if (enableFreeStore)
					{
						// enableFreeStore is known only after the config lookup answers, so a tap
						// before then falls to the unavailable popup.
						startActivity(new Intent(PurchaseStoreActivity.this, FreeStoreActivity.class));

					} else
					{
						showUnavailablePopup();
					}
				} else if (psie == PurchaseStoreItemEnum.InApp)
				{
					// Users without card access always go straight to the billing flow.
					if (enableUser)
					{
						// This flag is static on PackagesStoreActivity. checkIfUserIsCustomer sets
						// it, and so does a successful card charge, so the state is shared across
						// screens.
						if (PackagesStoreActivity.userIsCustomer)
						{
							// Column 6 becomes "true" only when notifyAdapterWithPromotionValues
							// finds a promotion. parseBoolean returns false for anything else,
							// null included, so the row's regular price in column 8 is passed.
							if (Boolean.parseBoolean(item[6]))
							{
								//purchase them with this value
								showAreYouSureYouWantToPurchase(item[2], "", item[7]);

							} else
							{
								//purchase them with this value
								showAreYouSureYouWantToPurchase(item[2], "", item[8]);

							}
						} else
						{
							//show the popup to enter creadit card data
							if(MyUtility.isStripeEnabled()) {
								// When card payment is switched on, the user chooses between card
								// and billing. Otherwise a user who is not yet a customer goes to
								// billing.
								showPurchasePopup(item[2]);
							}else{
								purchaseInappItem(item[2]);
							}
						}
					} else
					{
						//show the in app purchase directly
						purchaseInappItem(item[2]);
					}
				} else if (psie == PurchaseStoreItemEnum.Subscription)
				{
					// Subscriptions are handled entirely by SubscribeActivity.
					startActivity(new Intent(PurchaseStoreActivity.this, SubscribeActivity.class));
				}
			}
		});
	}

	/**
	 * Turns the error object into text by its runtime type and passes the fields to
	 * registerAppProductLog. A ParseException with code 100 and message "x" becomes "Parse Error:
	 * 100 x", and an IabResult becomes "Iab Error: " followed by its response and message. A
	 * String becomes "General Error: ..." and any other value, or null, stays "NO ERROR".
	 */
	public static void sendInAppRechargeLog(Activity context, String productId, String description, String uuid, RegisterReceiptEnum receiptType, String token, String orderId, Object error)
	{
		//add the pre purchase log
		String errorResult = "NO ERROR";
		if (error != null)
		{
			if (error instanceof ParseException)
			{
				ParseException e = (ParseException) error;
				errorResult = "Parse Error: " + e.getCode() + " " + e.getMessage();
			} else if (error instanceof IabResult)
			{
				IabResult e = (IabResult) error;
				errorResult = "Iab Error: " + e.getResponse() + " " + e.getMessage();
			} else if (error instanceof String)
			{
				errorResult = "General Error: " + error;
			}
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("productId", productId);
		params.put("description", description);
		params.put("uuid", uuid);
		params.put("error", errorResult);
		params.put("orderId", orderId);
		//check if the token is available
		if (token != null && !token.isEmpty())
		{
			// The token is left out when it is null or empty, and registerAppProductLog then
			// writes "" in its place.
			params.put("token", token);
		}
		// receiptType must not be null.
		params.put("receiptType", receiptType.getValue());
		// context must be a GeneralActivity, because registerAppProductLog casts it to reach
		// getDeviceIdentifier.
		registerAppProductLog(context, params);
	}

	private void setSpanSize(final String[][] items)
	{
		// Subscription rows return 2, so they take a full row. In-app, free and unknown types all
		// return 1, which puts two of them side by side.
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				if (items[position][1].equals(PurchaseStoreItemEnum.Subscription.getValue()))
				{
					if (MyUtility.isUserVip)
					{
						return 2;
					} else
					{
						return 2;
					}
				}else if(items[position][1].equals(PurchaseStoreItemEnum.InApp.getValue()))
				{
					return 1;
				}else if(items[position][1].equals(PurchaseStoreItemEnum.Free.getValue()))
				{
					return 1;
				}
				else
				{
					return 1;
				}
			}
		});
	}

	/**
	 * Offers card or billing for the same product id. Each button starts its flow and then hides
	 * the popup.
	 */
	private void showPurchasePopup(final String key)
	{
		final PurchasePopup pPup = new PurchasePopup(this);
		pPup.getPayWithStripe().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openCardInfoActivity(key);
				pPup.hide();
			}
		});
		pPup.getPayWithGoogle().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				purchaseInappItem(key);
				pPup.hide();
			}
		});
		pPup.show();
	}

	/**
	 * onActivityResult expects the returned intent to carry STORE_ITEM_ID and CARD_INFO_OBJECT and
	 * reads them back from it.
	 */
	private void openCardInfoActivity(String key){
		Intent intent = new Intent(this, CardInfoActivity.class);
		intent.putExtra(Constants.STORE_ITEM_ID,key);
		intent.putExtra(Constants.FROM_STORE,true);
		//request code for entering the credit card data
		startActivityForResult(intent, Constants.CARD_INFO_ACTIVITY);
	}
	/**
	 * Charges a card for productId through the "fillRegularBalance" cloud function. token is the
	 * card info string returned by CardInfoActivity. It is empty when the user confirmed a
	 * purchase as an existing customer, in which case the token parameter is left out of the call.
	 */
	private void registerStripeReceipt(final String productId, final String token)
	{
		// The loader is shown only if it is not already up; purchaseInappItem may have shown it
		// already.
		if (loader != null)
		{
			if (!loader.isShowing)
			{
				loader.show();
			}
		}
		// A fresh UUID for each charge. The pre log below and the post logs in the callback share
		// it through this field.
		currentRequestGuid = UUID.randomUUID();
		//log the pre purchase request
		sendInAppRechargeLog(this, productId, AppLoggingTags.preStripeCoinsRecharge, currentRequestGuid.toString(), RegisterReceiptEnum.CreditCard, token, "", null);

		//register the purchase
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("packageName", getPackageName());
		params.put("deviceIdentifier", getDeviceIdentifier());
		params.put("appLanguage", MyUtility.getLanguageCode(MyUtility.getLanguageId()));
		params.put("platform", "ANDROID");
		params.put("productId", productId);
		//check if the token is available
		if (token != null && !token.isEmpty())
		{
			params.put("token", token);
		}
		// The callback reads these keys from the result map: hasError, errorCode, error,
		// transactionId and amount.
		ParseCloud.callFunctionInBackground("fillRegularBalance", params, new FunctionCallback<HashMap<String, Object>>()
		{
			@Override
			public void done(final HashMap<String, Object> result, ParseException parseException)
			{
				if (loader != null)
				{
					loader.hide();
				}
				// A null exception means the cloud function ran, and a server-side refusal comes
				// back as hasError true, which must be present as a Boolean. On refusal the
				// customer status is checked again in popup mode. A non-customer gets the
				// card-entry popup and a customer gets the retry popup, both after the failure is
				// logged.
				if (parseException == null)
				{
					//store has erred
					//retry or send to perform the error handling
					if ((boolean) result.get("hasError"))
					{
						//check if the user has a stripe customer
						checkIfUserIsCustomer(true, productId, token, getString(R.string.purchase_error_fail_over_inapp), result, parseException);

						//update the logging
						sendInAppRechargeLog(PurchaseStoreActivity.this, productId, AppLoggingTags.postStripeCoinsRechargeFailure, currentRequestGuid.toString(), RegisterReceiptEnum.CreditCard, token, "", String.valueOf(result.get("errorCode")));
						//set the product log
						logCreditCardPurchase(PurchaseStoreActivity.this, productId, getPrice(productId), (String) result.get("transactionId"), true, String.valueOf(result.get("errorCode")), RegisterReceiptEnum.CreditCard);
						// The transactionId passed to the product log just above may be null when
						// the server omits it.
						Log.i("", "the registration an error occured while registering: " + result.get("error") + " / " + result.get("errorCode"));

						// The result code only matters when this activity was started for a
						// result.
						setResult(RESULT_CANCELED);
					} else
					{
						//mark the user as a stripe customer
						PackagesStoreActivity.userIsCustomer = true;

						//set the event
						JSONObject obj = new JSONObject();
						// Analytics events are sent under the product id, plus one event whose
						// name carries the price suffix from getPurchasePrice. A JSON failure only
						// skips the remaining events.
						try
						{
							obj.put("PurchaseID", productId);
							obj.put("Type", AnalyticEvents.CreditCard);
							AnalyticsUtils.sendEvent(AnalyticEvents.PurchaseC + "_" + MyUtility.getPurchasePrice(PurchaseStoreActivity.this, productId), obj);
							AnalyticsUtils.sendEvent(AnalyticEvents.Purchase, obj);
							AnalyticsUtils.sendFabricPurchaseEvent(PurchaseStoreActivity.this, productId, AnalyticEvents.InApp);
							AnalyticsUtils.sendFacebookPurchaseEvent(PurchaseStoreActivity.this, productId);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

						//show the purchasing successful popup
						showSuccessPopup(result.get("amount"));

						//register the charge
						SessionActivity.mixpanel.getPeople().trackCharge(getPrice(productId), null);

						// The success popup and the balance refresh come before this. The charge
						// is tracked with the local resource price from getPrice, not the server
						// amount. transactionId falls back to "" when the server omits it.
						String transactionId = "";
						//register the purchase succeed
						if (result.get("transactionId") != null)
						{
							transactionId = (String) result.get("transactionId");
						}

						//update the logging
						sendInAppRechargeLog(PurchaseStoreActivity.this, productId, AppLoggingTags.postStripeCoinsRechargeSuccess, currentRequestGuid.toString(), RegisterReceiptEnum.CreditCard, token, "", null);
						//set the product log
						logCreditCardPurchase(PurchaseStoreActivity.this, productId, getPrice(productId), transactionId, false, null, RegisterReceiptEnum.CreditCard);

						// Once the flag is marked, later card taps by a customer go to the
						// confirmation popup instead of card entry.
						setResult(RESULT_OK);
					}

					Log.i("", "the registration is successful");
				} else
				{
					Log.i("", "the registration is error: " + parseException.getMessage() + " / " + parseException.getCode());

					// A SCRIPT_ERROR (the cloud function itself failed) gets the purchase-failed
					// text, and every other code gets the generic error text.
					if (parseException.getCode() == com.parse.ParseException.SCRIPT_ERROR)
					{
						// This popup's retry button calls purchaseInappItem, so after a card
						// failure the retry goes through billing.
						showErrorPopup(productId, token, getString(R.string.error_purchase_failed), result, parseException);
					} else
					{
						showErrorPopup(productId, token, getString(R.string.error_occured), result, parseException);
					}
					//update the logging
					sendInAppRechargeLog(PurchaseStoreActivity.this, productId, AppLoggingTags.postStripeCoinsRechargeFailure, currentRequestGuid.toString(), RegisterReceiptEnum.CreditCard, token, "", parseException);
					//set the product log
					logCreditCardPurchase(PurchaseStoreActivity.this, productId, getPrice(productId), "", true, parseException, RegisterReceiptEnum.CreditCard);

					setResult(RESULT_CANCELED);
				}
			}
		});
	}
	/**
	 * Only a RESULT_OK reply to the card-entry request starts a charge, and a cancelled card entry
	 * does nothing. In that case data and its extras must be non-null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Constants.CARD_INFO_ACTIVITY){
			if(resultCode == RESULT_OK){
				String cardInfo = data.getExtras().getString(Constants.CARD_INFO_OBJECT);
				String productId = data.getExtras().getString(Constants.STORE_ITEM_ID);
				registerStripeReceipt(productId,cardInfo);
			}
		}
	}
	@Override
	protected void onForeground()
	{
		super.onForeground();
	}

	/**
	 * Redraws the tiles when returning to the screen. The adapter is null until the runnable
	 * posted in onCreate has run.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		//check
		if (grid != null)
		{
			if (gridAdapter != null)
			{
				gridAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void myOnResume()
	{
		super.myOnResume();
		// Asks the base class to query the billing store for owned purchases each time the base
		// resume hook fires.
		QueryStoreForPurchases();
	}

	@Override
	public int getAdLayoutId()
	{
		return 0;
	}

	/**
	 * A single OK button, which only closes the popup.
	 */
	private void showUnavailablePopup()
	{
		final Popup popup = new Popup(this);
		popup.setPopupTitle(getString(R.string.unavailable_service));
		//bind the click
		popup.setRightButtonText(getString(R.string.ok));
		popup.getRightButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popup.hide();
			}
		});
		popup.show();
	}

	public void showComingSoonPopup()
	{
		final Popup popup = new Popup(this);
		popup.setPopupTitle(getString(R.string.coming_soon));
		//bind the click
		popup.setRightButtonText(getString(R.string.ok));
		popup.getRightButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popup.hide();
			}
		});
		popup.show();
	}

	/**
	 * Handles the inventory without the general sweep. It registers, with the user informed, only
	 * an owned in-app item whose id equals currentSelectedSku, so other leftover items are ignored
	 * here.
	 */
	@Override
	public void purchasesReceivedTakeNoAction(IabResult result, Inventory inventory)
	{
		super.purchasesReceivedTakeNoAction(result, inventory);
		if (result != null && inventory != null)
		{
			//set the items
			String[] ids = MyUtility.getPurchaseStoreArrayKeys(PurchaseStoreActivity.this);
			for (int i = 0; i < ids.length; i++)
			{
				// purchase state 0 means purchased
				if (inventory.getPurchase(ids[i]) != null && inventory.getPurchase(ids[i]).getPurchaseState() == 0)
				{
					Log.i("", "the subscription is: " + inventory.getPurchase(ids[i]).toString());
					//check the consumable comes from the cuurent product
					if (ids[i].equals(currentSelectedSku))
					{
						// Only in-app (consumable) items are registered. A matching subscription
						// is skipped.
						if (inventory.getPurchase(ids[i]).getItemType().equals(PurchaseStoreItemEnum.InApp.getValue()))
						{
							// currentRequestGuid must be set here. purchaseInappItem sets it only
							// when the billing utility is available, so this registration and its
							// logs share that purchase's UUID.
							registerInAppReceipt(inventory.getPurchase(ids[i]), true, currentRequestGuid.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Sweeps the inventory once per activity instance. Every owned in-app item except adsSku is
	 * registered silently, each with its own new UUID.
	 */
	@Override
	public void purchasesReceived(IabResult result, Inventory inventory, boolean isSearch)
	{
		super.purchasesReceived(result, inventory, isSearch);
		if (result != null && inventory != null)
		{
			//set the items
			if (consumeItems)
			{
				String[] ids = MyUtility.getPurchaseStoreArrayKeys(PurchaseStoreActivity.this);
				for (int i = 0; i < ids.length; i++)
				{
					// purchase state 0 means purchased
					if (inventory.getPurchase(ids[i]) != null && inventory.getPurchase(ids[i]).getPurchaseState() == 0 && ! ids[i].equals(adsSku))
					{
						Log.i("", "the subscription is: " + inventory.getPurchase(ids[i]).toString());
						// Subscriptions are left untouched; only in-app items go to registration.
						if (inventory.getPurchase(ids[i]).getItemType().equals(PurchaseStoreItemEnum.InApp.getValue()))
						{
							// informUser false means no popups. An item is consumed only when the
							// server credits it or reports it already credited.
							registerInAppReceipt(inventory.getPurchase(ids[i]), false, UUID.randomUUID().toString());
						}
					}
				}
				// Cleared only after a sweep with a non-null result and inventory, so a call that
				// brings null values leaves the sweep pending.
				consumeItems = false;
			}
		}
	}

	/**
	 * Finds promotions for the store's product ids that are active right now: startDate before now
	 * and expiryDate after now, both bounds strict. A promotion whose start time equals the
	 * current time is therefore not returned.
	 */
	private void getPromotions()
	{
		callCount += 1;
		ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.StoreProductPromotion);
		query.whereContainedIn(StoreProductPromotion.productId, Arrays.asList(MyUtility.getPurchaseStoreArrayKeys(PurchaseStoreActivity.this)));
		query.whereLessThan(StoreProductPromotion.startDate, MyUtility.getCurrentUtcTime());
		query.whereGreaterThan(StoreProductPromotion.expiryDate, MyUtility.getCurrentUtcTime());
		query.findInBackground(new FindCallback<ParseObject>()
		{
			@Override
			public void done(List<ParseObject> objects, ParseException e)
			{
				callCount -= 1;
				if (e == null)
				{
					// An empty list is kept as is and simply changes no prices.
					promotionList = objects;
				} else
				{
					// The error is only recorded here; networkCallReceived shows the popup once
					// the counter reaches zero.
					parseException = e;
				}
				networkCallReceived();
			}
		});
	}

	/**
	 * Only the first config row is read. A row without the freeStore field leaves the flag false,
	 * and a missing row arrives as a Parse exception.
	 */
	private void getFreeStoreConfigs()
	{
		callCount += 1;
		ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.FreeStoreConfig);
		query.getFirstInBackground(new GetCallback<ParseObject>()
		{
			@Override
			public void done(ParseObject object, ParseException e)
			{
				callCount -= 1;
				if (e == null)
				{
					if (object != null)
					{
						if (object.has(FreeStoreConfig.freeStore))
						{
							enableFreeStore = object.getBoolean(FreeStoreConfig.freeStore);
						}
					}
				} else
				{
					parseException = e;
				}
				networkCallReceived();
			}
		});
	}

	/**
	 * Any StripeAccess row for the current user enables card payment, and an empty result leaves
	 * the flag unchanged. A failure forces it false and records the exception.
	 */
	private void isUserEnabled()
	{
		callCount += 1;
		ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.StripeAccess);
		query.whereEqualTo(StripeAccess.user_obj, ParseUser.getCurrentUser());
		query.findInBackground(new FindCallback<ParseObject>()
		{
			@Override
			public void done(List<ParseObject> objects, ParseException e)
			{
				callCount -= 1;
				if (e == null)
				{
					if (objects != null)
					{
						if (objects.size() > 0)
						{
							enableUser = true;
						}
					}

				} else
				{
					enableUser = false;
					parseException = e;
				}
				networkCallReceived();
			}
		});
	}

	/**
	 * check if the user is registered as a stripe customer
	 */
	public void checkIfUserIsCustomer(final boolean errorPopup, final String productId, final String token, final String error, final HashMap<String, Object> result, final ParseException parseException)
	{
		// Two modes. errorPopup false counts the call in callCount like the other startup lookups,
		// and true shows the loader and ends in one of two error popups for a failed card charge.
		if (errorPopup)
		{
			if (loader != null)
			{
				loader.show();
			}
		} else
		{
			callCount += 1;
		}
		// Calls the "hasStripeCustomer" cloud function with no parameters; it answers with a
		// Boolean.
		ParseCloud.callFunctionInBackground("hasStripeCustomer", new HashMap<String, Object>(), new FunctionCallback<Boolean>()
		{
			@Override
			public void done(Boolean object, ParseException e)
			{
				if (errorPopup)
				{
					if (loader != null)
					{
						loader.hide();
					}
				} else
				{
					callCount -= 1;
				}
				if (e == null)
				{
					PackagesStoreActivity.userIsCustomer = object;
					// Only a successful answer calls networkCallReceived. A failure just records
					// the exception.
					networkCallReceived();
				} else
				{
					PurchaseStoreActivity.this.parseException = e;
				}

				// The popup choice uses the flag as it stands after this callback. If the lookup
				// failed, the value from before the call decides between card entry and the retry
				// popup.
				if (errorPopup && !PackagesStoreActivity.userIsCustomer)
				{
					showErrorPopupOpenCardInfo(productId, result);
				} else if (errorPopup && PackagesStoreActivity.userIsCustomer)
				{
					showErrorPopup(productId, token, error, result, parseException);
				}
			}
		});
	}

	/**
	 * OK reopens card entry for the same product, and Contact Us passes the server result to the
	 * support screen.
	 */
	public void showErrorPopupOpenCardInfo(final String productId, final HashMap<String, Object> result)
	{
		final Popup pup = new Popup(this);
		pup.setPopupTitle(getString(R.string.error_creating_card));
		pup.setRightButtonText(getString(R.string.ok));
		pup.getRightButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openCardInfoActivity(productId);
				pup.hide();
			}
		});

		pup.setLeftButtonText(getString(R.string.contact_us));
		pup.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchContactUsIntent(result, null);
				pup.hide();
			}
		});

		pup.show();
	}

	/**
	 * A Parse exception takes priority over the server result. Without either, only the user id is
	 * sent, and the errorCode value must be an Integer for the cast.
	 */
	private void launchContactUsIntent(HashMap<String, Object> result, ParseException e)
	{
		Intent intent = new Intent(PurchaseStoreActivity.this, ContactUsActivity.class);
		intent.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
		if (e == null)
		{
			if (result != null)
			{
				intent.putExtra(Constants.CONTACT_US_ERROR_CODE, (int) result.get("errorCode"));
				intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, (String) result.get("error"));
			}
		} else
		{
			intent.putExtra(Constants.CONTACT_US_ERROR_CODE, e.getCode());
			intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, e.getMessage());
		}

		startActivity(intent);
	}

	/**
	 * Called from each lookup's callback and acts only once the counter is zero. It then hides the
	 * loader and either applies the promotions to a new adapter or shows the base class's generic
	 * error popup.
	 */
	private void networkCallReceived()
	{
		if (callCount == 0)
		{
			if (loader != null)
			{
				loader.hide();
			}
			if (parseException == null)
			{
				//set the activity
				notifyAdapterWithPromotionValues(promotionList, enableFreeStore);
			} else
			{
				//show the error popup
				showErrorPopup();
			}
		}
	}

	/**
	 * Sends a billing purchase to the "rechargeForAndroid" cloud function to credit the balance.
	 * The item is consumed after a credit, or when the server reports the order already credited,
	 * so it can be bought again. Any other error leaves it owned, so a retry or a later sweep can
	 * register it again.
	 */
	private void registerInAppReceipt(final Purchase info, final boolean informUser, final String uuidToUse)
	{
		if (loader != null)
		{
			if (!loader.isShowing)
			{
				loader.show();
			}
		}
		//log to the db
		sendInAppRechargeLog(this, info.getSku(), AppLoggingTags.preInappCoinsRequestRecharge, uuidToUse, RegisterReceiptEnum.Consumable, info.getToken(), info.getOrderId(), null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("packageName", getPackageName());
		params.put("productId", info.getSku());
		params.put("token", info.getToken());
		params.put("deviceIdentifier", getDeviceIdentifier());
		// The orderId parameter is sent only when the purchase has one.
		if (info.getOrderId() != null)
		{
			params.put("orderId", info.getOrderId());
		}
		params.put("appLanguage", MyUtility.getLanguageCode(MyUtility.getLanguageId()));
		ParseCloud.callFunctionInBackground("rechargeForAndroid", params, new FunctionCallback<HashMap<String, Object>>()
		{
			@Override
			public void done(final HashMap<String, Object> result, ParseException parseException)
			{
				if (loader != null)
				{
					loader.hide();
				}
				// informUser is true for a purchase started by the user and for a retry, and false
				// for the startup sweep.
				if (informUser)
				{
					// A TransactionIdAlreadyExist error means the order was already credited. The
					// item is consumed and the error shown without a retry button, while
					// InvalidReceipt and other codes offer a retry. The errorCode value must be an
					// Integer for these casts.
					if (parseException == null)
					{
						//store has erred
						if ((boolean) result.get("hasError"))
						{
							//check if the transaction id is already registered, so skip it
							if ((int) result.get("errorCode") == Errors.TransactionIdAlreadyExist.getValue())
							{
								//consume the item
								consumeItem(info, uuidToUse);

								//show an error
								showErrorPopup(info, ErrorUtil.getErrorMessage((int) result.get("errorCode"), PurchaseStoreActivity.this), false, result, parseException, PurchaseStoreItemEnum.InApp, uuidToUse);
							} else if ((int) result.get("errorCode") == Errors.InvalidReceipt.getValue())
							{
								showErrorPopup(info, ErrorUtil.getErrorMessage((int) result.get("errorCode"), PurchaseStoreActivity.this), true, result, parseException, PurchaseStoreItemEnum.InApp, uuidToUse);
							} else
							{
								showErrorPopup(info, ErrorUtil.getErrorMessage((int) result.get("errorCode"), PurchaseStoreActivity.this), true, result, parseException, PurchaseStoreItemEnum.InApp, uuidToUse);
							}
							//add the post error recharge request
							sendInAppRechargeLog(PurchaseStoreActivity.this, info.getSku(), AppLoggingTags.postInappCoinsRequestRechargeError, uuidToUse, RegisterReceiptEnum.Consumable, info.getToken(), info.getOrderId(), ErrorUtil.getErrorMessage((int) result.get("errorCode"), PurchaseStoreActivity.this) + " " + result.get("errorCode"));
							logInAppPurchase(PurchaseStoreActivity.this, info.getSku(), info.getOrderId(), true, ErrorUtil.getErrorMessage((int) result.get("errorCode"), PurchaseStoreActivity.this), RegisterReceiptEnum.Consumable);

							Log.i("", "the registration an error occured while registering: " + result.get("error") + " / " + result.get("errorCode"));
						} else
						{
							//set the purchase event
							JSONObject obj = new JSONObject();
							// Analytics run first, then the item is consumed, the success popup
							// shown and the charge tracked. The server's amount must be an Integer
							// for the tracking cast, while the popup accepts any value whose text
							// parses as a double.
							try
							{
								obj.put("PurchaseID", info.getSku());
								obj.put("Type", AnalyticEvents.InApp);
								AnalyticsUtils.sendEvent(AnalyticEvents.PurchaseC + "_" + MyUtility.getPurchasePrice(PurchaseStoreActivity.this, info.getSku()), obj);
								AnalyticsUtils.sendEvent(AnalyticEvents.Purchase, obj);
								AnalyticsUtils.sendFabricPurchaseEvent(PurchaseStoreActivity.this, info.getSku(), AnalyticEvents.InApp);
								AnalyticsUtils.sendFacebookPurchaseEvent(PurchaseStoreActivity.this, info.getSku());
							} catch (JSONException e)
							{
								e.printStackTrace();
							}

							//consume the item
							consumeItem(info, uuidToUse);

							//purchase successful
							showSuccessPopup(result.get("amount"));

							//register the charge
							SessionActivity.mixpanel.getPeople().trackCharge((int) result.get("amount"), null);

							//add the post purchase request
							sendInAppRechargeLog(PurchaseStoreActivity.this, info.getSku(), AppLoggingTags.postInappCoinsRequestRechargeSuccess, uuidToUse, RegisterReceiptEnum.Consumable, info.getToken(), info.getOrderId(), null);
							//register the txn
							logInAppPurchase(PurchaseStoreActivity.this, info.getSku(), info.getOrderId(), false, null, RegisterReceiptEnum.Consumable);
						}

						Log.i("", "the registration is successful");
					} else
					{
						Log.i("", "the registration is error: " + parseException.getMessage() + " / " + parseException.getCode());

						// The same split as the card flow: a cloud-script failure gets the
						// purchase-failed text and anything else the generic text. Both offer a
						// retry with the same purchase and UUID.
						if (parseException.getCode() == com.parse.ParseException.SCRIPT_ERROR)
						{
							showErrorPopup(info, getString(R.string.error_purchase_failed), true, result, parseException, PurchaseStoreItemEnum.InApp, uuidToUse);
						} else
						{
							showErrorPopup(info, getString(R.string.error_occured), true, result, parseException, PurchaseStoreItemEnum.InApp, uuidToUse);
						}

						//add the post error recharge request
						sendInAppRechargeLog(PurchaseStoreActivity.this, info.getSku(), AppLoggingTags.postInappCoinsRequestRechargeError, uuidToUse, RegisterReceiptEnum.Consumable, info.getToken(), info.getOrderId(), parseException);
						logInAppPurchase(PurchaseStoreActivity.this, info.getSku(), info.getOrderId(), true, parseException, RegisterReceiptEnum.Consumable);
					}
				} else
				{
					// Silent mode shows no popups and only logs. It consumes after a credit or a
					// duplicate-order error and leaves the item owned for any other outcome.
					if (parseException == null)
					{
						//store has erred
						if (!(boolean) result.get("hasError"))
						{
							//add the post purchase request
							sendInAppRechargeLog(PurchaseStoreActivity.this, info.getSku(), AppLoggingTags.postInappCoinsRequestRechargeSuccess, uuidToUse, RegisterReceiptEnum.Consumable, info.getToken(), info.getOrderId(), null);
							//register the txn
							logInAppPurchase(PurchaseStoreActivity.this, info.getSku(), info.getOrderId(), false, null, RegisterReceiptEnum.Consumable);

							//consume the item
							consumeItem(info, uuidToUse);
						} else
						{
							//check if the transaction id is already registered, so skip it
							if ((int) result.get("errorCode") == Errors.TransactionIdAlreadyExist.getValue())
							{
								//consume the item
								consumeItem(info, uuidToUse);
							}
							//add the post error recharge request
							sendInAppRechargeLog(PurchaseStoreActivity.this, info.getSku(), AppLoggingTags.postInappCoinsRequestRechargeError, uuidToUse, RegisterReceiptEnum.Consumable, info.getToken(), info.getOrderId(), ErrorUtil.getErrorMessage((int) result.get("errorCode"), PurchaseStoreActivity.this) + " " + result.get("errorCode"));
							logInAppPurchase(PurchaseStoreActivity.this, info.getSku(), info.getOrderId(), true, ErrorUtil.getErrorMessage((int) result.get("errorCode"), PurchaseStoreActivity.this), RegisterReceiptEnum.Consumable);
						}
					} else
					{
						//add the post error recharge request
						sendInAppRechargeLog(PurchaseStoreActivity.this, info.getSku(), AppLoggingTags.postInappCoinsRequestRechargeError, uuidToUse, RegisterReceiptEnum.Consumable, info.getToken(), info.getOrderId(), parseException);
						logInAppPurchase(PurchaseStoreActivity.this, info.getSku(), info.getOrderId(), true, parseException, RegisterReceiptEnum.Consumable);
					}
				}
			}
		});
	}

	/**
	 * Builds a new adapter from the resource, which drops any earlier edits to its rows, and
	 * applies each promotion to it. A promotion whose productId equals column 2 sets column 6 to
	 * "true" and column 7 to newItemValue in locale format, so 120 becomes "120" in locale digits.
	 * If two promotions match the same product, the later one wins.
	 */
	private void notifyAdapterWithPromotionValues(List<ParseObject> list, boolean freeStore)
	{
		// Closes the screen when there is no adapter or it has no rows.
		if (gridAdapter == null || gridAdapter.items == null)
		{
			finish();
		}
		//get the new menu and set it in the adapter
		gridAdapter = new PurchaseStoreRecyclerViewAdapter(PurchaseStoreActivity.this, grid);

		//loop through all items and compare the ids
		for (int i = 0; i < list.size(); i++)
		{
			// The list must not be null. Every promotion is compared with every row.
			for (int j = 0; j < gridAdapter.items.length; j++)
			{
				if (list.get(i).getString(StoreProductPromotion.productId).equals(gridAdapter.items[j][2]))
				{
					//the product is promoted
					//update its value
					gridAdapter.items[j][6] = "true";
					//change get the new price
					gridAdapter.items[j][7] = MyUtility.getNumberInLocaleFormat(String.valueOf(list.get(i).getInt(StoreProductPromotion.newItemValue)));
				}
			}
		}
		// The free-store flag is handed to the adapter, then the new adapter replaces the old one
		// on the grid.
		gridAdapter.setEnableFreeStore(freeStore);
		grid.setAdapter(gridAdapter);
	}

	public void purchaseInappItem(final String key)
	{
		// currentSelectedSku is set before the availability check, so it changes even when no
		// purchase starts.
		Log.i("", "the purchased item is: " + key);
		//store the current selected item
		currentSelectedSku = key;
		//check if the inapp purchase utility is available
		if (inAppPurchaseUtility != null && inAppPurchaseUtility.inAppPurchaseUtilityAvailable)
		{
			//a fresh start
			currentRequestGuid = UUID.randomUUID();
			//add pre purchase log
			sendInAppRechargeLog(this, key, AppLoggingTags.preInappCoinsRequest, currentRequestGuid.toString(), RegisterReceiptEnum.Consumable, null, "", null);
			// The listener covers three outcomes: failure (cancelled, already owned or other), a
			// success with an empty sku, and a success that goes on to registration.
			inAppPurchaseUtility.purchaseItem(key, new IabHelper.OnIabPurchaseFinishedListener()
			{
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase info)
				{
					if (result.isFailure())
					{
						//check if the user has canceled the purchase (-1005)
						if (result.getResponse() != -1005)
						{
							// Only failures other than a cancel are logged as failed and recorded
							// in the purchase log. A cancel gets its own log entry with no
							// purchase record.
							sendInAppRechargeLog(PurchaseStoreActivity.this, key, AppLoggingTags.preInappCoinsRequestFailed, currentRequestGuid.toString(), RegisterReceiptEnum.Consumable, null, "", result);
							// info may be null on failure. The record then falls back to the
							// requested key and the order id "UNDEFINED".
							if (info != null && (info.getSku() != null && info.getSku().length() > 0))
							{
								logInAppPurchase(PurchaseStoreActivity.this, info.getSku(), info.getOrderId(), true, result, RegisterReceiptEnum.Consumable);
							} else
							{
								logInAppPurchase(PurchaseStoreActivity.this, key, "UNDEFINED", true, result, RegisterReceiptEnum.Consumable);
							}

							//response 7: the item is already owned
							if (result.getResponse() == 7)
							{
								//allow user to complete the purchase
								showIncompletePurchase(info);
							} else
							{
								// Any failure other than "already owned" gets the base class's
								// generic error popup.
								showErrorPopup();
							}
						} else
						{
							//add post log
							sendInAppRechargeLog(PurchaseStoreActivity.this, key, AppLoggingTags.preInappCoinsRequestCanceled, currentRequestGuid.toString(), RegisterReceiptEnum.Consumable, null, "", null);
						}

						Log.i("", "Error purchasing: " + result.getResponse() + " / " + result.getMessage());
					} else if (info.getSku().equals(""))
					{
						//add post log
						sendInAppRechargeLog(PurchaseStoreActivity.this, key, AppLoggingTags.preInappCoinsRequestFailed, currentRequestGuid.toString(), RegisterReceiptEnum.Consumable, null, "", "Error purchasing: the sku returned is empty");
						// A success with an empty sku is logged as a failure and never registered,
						// so nothing is credited.
						logInAppPurchase(PurchaseStoreActivity.this, key, "UNDEFINED", true, "Error purchasing: the sku returned is empty", RegisterReceiptEnum.Consumable);

						Log.i("", "Error purchasing: " + result);
					} else
					{
						//purchase succesfful
						Log.i("", "the purchase is successful: " + info.getSku()+" / "+info.getOrderId()+" / "+info.getToken());
						// The pre log stored under currentRequestGuid is followed by the
						// registration under the same UUID, so all entries for this purchase can
						// be grouped.
						Log.i("", "the purchase is successful: " + info.toString());

						//purchase completed
						sendInAppRechargeLog(PurchaseStoreActivity.this, info.getSku(), AppLoggingTags.preInappCoinsRequestSucceeded, currentRequestGuid.toString(), RegisterReceiptEnum.Consumable, info.getToken(), info.getOrderId(), null);
						//show the loader
						if (loader != null)
						{
							// The loader is shown here; registerInAppReceipt checks isShowing and
							// does not show it a second time.
							loader.show();
						}
						//register the receipt
						registerInAppReceipt(info, true, currentRequestGuid.toString());
					}
				}
			}, getPackageName());

		} else
		{
			// Reached when the billing utility is missing or unavailable, and no purchase log is
			// written.
			showNoAccountSetPopup(this);
		}
	}

	/**
	 * OK asks the base class to fetch purchases again with true. This may bring the owned item
	 * back through the inventory callbacks.
	 */
	public void showIncompletePurchase(final Purchase info)
	{
		final Popup pop = new Popup(this);
		pop.setPopupTitle(getString(R.string.pending_purchases));
		pop.show();
		//set the ok button
		pop.setRightButtonText(getString(R.string.ok));
		pop.getRightButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//get all the incomplete purchases so hopefully the failed one is shown
				getPurchasedItemsToCheckForAds(true);
				pop.hide();
			}
		});
	}

	/**
	 * Static, so other screens can show the same notice; the OK button only closes it.
	 */
	public static void showNoAccountSetPopup(Activity context)
	{
		final Popup pop = new Popup(context);
		pop.setPopupTitle(context.getString(R.string.no_account));
		pop.show();
		//set the ok button
		pop.setRightButtonText(context.getString(R.string.ok));
		pop.getRightButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pop.hide();
			}
		});

	}

	public void consumeItem(final Purchase purchase, final String uuidToUse)
	{
		// Does nothing when the billing utility is unavailable, leaving the purchase owned.
		if (inAppPurchaseUtility != null && inAppPurchaseUtility.inAppPurchaseUtilityAvailable)
		{
			inAppPurchaseUtility.consumeItem(purchase, new IabHelper.OnConsumeFinishedListener()
			{
				@Override
				public void onConsumeFinished(final Purchase purchase, IabResult result)
				{
					// Both outcomes are only logged under the caller's UUID, and the user sees no
					// popup.
					if (result.isSuccess())
					{
						sendInAppRechargeLog(PurchaseStoreActivity.this, purchase.getSku(), AppLoggingTags.postInappCoinsConsumeSuccess, uuidToUse, RegisterReceiptEnum.Consumable, purchase.getToken(), purchase.getOrderId(), null);
						Log.i("", "consumed the items true: " + purchase.getToken());
					} else
					{
						sendInAppRechargeLog(PurchaseStoreActivity.this, purchase.getSku(), AppLoggingTags.postInappCoinsConsumeError, uuidToUse, RegisterReceiptEnum.Consumable, purchase.getToken(), purchase.getOrderId(), result);
						Log.i("", "consumed the items false");
					}
				}
			});
		}
	}

	/**
	 * this method shows a server error, allow user to retry the signature entry process'
	 */
	public void showErrorPopup(final String productId, final String token, String errorString, final HashMap<String, Object> result, final ParseException e)
	{
		// The left button opens Contact Us with error details. The right button retries by billing
		// for productId, even when the failure came from a card charge.
		final Popup pup = new Popup(this);
		pup.setPopupTitle(errorString);
		pup.setLeftButtonText(getString(R.string.call_us));
		pup.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(PurchaseStoreActivity.this, ContactUsActivity.class);
				intent.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
				// The exception's code and message take priority, and server result fields are
				// used only when there is no exception.
				if (e == null)
				{
					if (result != null)
					{
						intent.putExtra(Constants.CONTACT_US_ERROR_CODE, (int) result.get("errorCode"));
						intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, (String) result.get("error"));
					}
				} else
				{
					intent.putExtra(Constants.CONTACT_US_ERROR_CODE, e.getCode());
					intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, e.getMessage());
				}

				startActivity(intent);
				pup.hide();
			}
		});

		pup.setRightButtonText(getString(R.string.google_play));
		pup.getRightButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				purchaseInappItem(productId);
				pup.hide();
			}
		});

		pup.show();
	}

	/**
	 * this method shows a server error, allow user to retry the signature entry process'
	 */
	public void showErrorPopup(final Purchase purchase, String errorString, final boolean showRetry, final HashMap<String, Object> result, final ParseException e, final PurchaseStoreItemEnum purchaseStoreItem, final String uuid)
	{
		// Contact Us also carries the purchase token as the receipt. The retry button exists only
		// when showRetry is true and reruns registerInAppReceipt with the same purchase and UUID,
		// which keeps its logs grouped.
		final Popup pup = new Popup(this);
		pup.setPopupTitle(errorString);
		pup.setLeftButtonText(getString(R.string.call_us));
		pup.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(PurchaseStoreActivity.this, ContactUsActivity.class);
				intent.putExtra(Constants.CONTACT_US_RECEIPT, purchase.getToken());
				intent.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
				if (e == null)
				{
					if (result != null)
					{
						intent.putExtra(Constants.CONTACT_US_ERROR_CODE, (int) result.get("errorCode"));
						intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, (String) result.get("error"));
					}
				} else
				{
					intent.putExtra(Constants.CONTACT_US_ERROR_CODE, e.getCode());
					intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, e.getMessage());
				}

				startActivity(intent);
				pup.hide();
			}
		});
		if (showRetry)
		{
			pup.setRightButtonText(getString(R.string.retry));
			pup.getRightButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only in-app purchases have a retry action, so for other types the button
					// just closes the popup.
					if (purchaseStoreItem == PurchaseStoreItemEnum.InApp)
					{
						registerInAppReceipt(purchase, true, uuid);
					}
					pup.hide();
				}
			});
		}

		pup.show();
	}

	public void showSuccessPopup(Object amount)
	{
		// amount is turned into text and parsed as a double, so it must be non-null and numeric,
		// and it is shown with a currency sign in ##value##.
		final Popup pup = new Popup(this);
		//set the title
		pup.setPopupTitle(getString(R.string.purchase_successful).replace("##value##", MyUtility.getPriceWithCurrency(PurchaseStoreActivity.this, Double.parseDouble(String.valueOf(amount)))));
		//bind the click
		pup.setRightButtonText(getString(R.string.ok));
		pup.getRightButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pup.hide();
			}
		});
		pup.show();
		// The balance is queried again so the label shows the credited amount.
		getUserBallance();
	}

	/**
	 * Uses the same error-to-text mapping as sendInAppRechargeLog, with a state of "SUCCEED" or
	 * "FAILED" taken from hasError. The price comes from getPrice, so a product missing from the
	 * resource is recorded at 0.
	 */
	public static void logInAppPurchase(Activity activity, String productId, String transactionId, boolean hasError, Object error, RegisterReceiptEnum registerReceiptEnum)
	{
		String errorResult = "NO ERROR";
		if (error != null)
		{
			if (error instanceof ParseException)
			{
				ParseException e = (ParseException) error;
				errorResult = "Parse Error: " + e.getCode() + " " + e.getMessage();
			} else if (error instanceof IabResult)
			{
				IabResult e = (IabResult) error;
				errorResult = "Iab Error: " + e.getResponse() + " " + e.getMessage();
			} else if (error instanceof String)
			{
				errorResult = "General Error: " + error;
			}
		}
		String purchaseState = "FAILED";
		if (!hasError)
		{
			purchaseState = "SUCCEED";
		}

		try
		{
			// The receipt object is sent as JSON text. A JSON failure is only printed, and nothing
			// is sent then.
			RegisterReceiptObject obj = new RegisterReceiptObject(activity, MyUtility.getLanguageId(), registerReceiptEnum.getValue(), productId, transactionId, getPrice(productId), purchaseState, 0, errorResult, RootUtil.isDeviceRooted());
			ServiceManager manager = new ServiceManager(activity, false);
			manager.registerInappPurchaseReceiptv2(obj.getObject().toString(), new CallBack()
			{
				@Override
				public void run(Object... params)
				{
					Log.i("", "the result of registration is: " + params);
				}
			});
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The same as logInAppPurchase except that the caller supplies the price. The card flow passes
	 * getPrice(productId), so both logs record the same figure.
	 */
	public static void logCreditCardPurchase(Activity activity, String productId, float itemPrice, String transactionId, boolean hasError, Object error, RegisterReceiptEnum registerReceiptEnum)
	{
		String errorResult = "NO ERROR";
		if (error != null)
		{
			if (error instanceof ParseException)
			{
				ParseException e = (ParseException) error;
				errorResult = "Parse Error: " + e.getCode() + " " + e.getMessage();
			} else if (error instanceof IabResult)
			{
				IabResult e = (IabResult) error;
				errorResult = "Iab Error: " + e.getResponse() + " " + e.getMessage();
			} else if (error instanceof String)
			{
				errorResult = "General Error: " + error;
			}
		}
		String purchaseState = "FAILED";
		if (!hasError)
		{
			purchaseState = "SUCCEED";
		}

		try
		{
			RegisterReceiptObject obj = new RegisterReceiptObject(activity, MyUtility.getLanguageId(), registerReceiptEnum.getValue(), productId, transactionId, itemPrice, purchaseState, 0, errorResult, RootUtil.isDeviceRooted());
			ServiceManager manager = new ServiceManager(activity, false);
			manager.registerInappPurchaseReceiptv2(obj.getObject().toString(), new CallBack()
			{
				@Override
				public void run(Object... params)
				{
					Log.i("", "the result of registration is: " + params);
				}
			});
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies the log parameters into the JSON body expected by registerInappProductLog. context
	 * must be a GeneralActivity, and a user must be signed in for the object id.
	 */
	public static void registerAppProductLog(Activity context, HashMap<String, Object> params)
	{
		JSONObject orderParams = new JSONObject();
		try
		{
			orderParams.put("BundleName", context.getPackageName());
			if (params.get("productId") != null)
			{
				orderParams.put("ProductId", params.get("productId"));
			}
			// When both ids are present, subscriptionId overwrites ProductId.
			if (params.get("subscriptionId") != null)
			{
				orderParams.put("ProductId", params.get("subscriptionId"));
			}
			orderParams.put("ProductTypeId", params.get("receiptType"));
			orderParams.put("PlatformTypeId", 2);
			orderParams.put("AppLanguage", MyUtility.getLanguageId());
			orderParams.put("PlatformVersion", Build.VERSION.RELEASE);
			orderParams.put("DeviceIdentifier", ((GeneralActivity) context).getDeviceIdentifier());
			orderParams.put("Description", params.get("description"));
			orderParams.put("TransRef", params.get("uuid"));
			orderParams.put("Error", params.get("error"));
			// A missing Token or OrderId is sent as "", so the keys are always present.
			if (params.get("token") != null)
			{
				orderParams.put("Token", params.get("token"));
			} else
			{
				orderParams.put("Token", "");
			}
			//check the order id
			if (params.get("orderId") != null)
			{
				orderParams.put("OrderId", params.get("orderId"));
			} else
			{
				orderParams.put("OrderId", "");
			}
			orderParams.put("ReceiptDataBase64", "");
			orderParams.put("ReceiptDataBase64Original", "");
			//add the user parse object id
			orderParams.put("UserObj", ParseUser.getCurrentUser().getObjectId());
			// The logging call runs without waiting for its result; the callback only logs the
			// first returned value.
			ServiceManager manager = new ServiceManager(context, false);
			manager.registerInappProductLog(orderParams.toString(), new CallBack()
			{
				@Override
				public void run(Object... params)
				{
					Log.i("", "the result of registration is: " + params[0]);
				}
			});

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static float getPrice(String subjectId)
	{
		float priceResult = 0;

		// Scans the purchase_store rows for the first one whose column 2 equals subjectId. Its
		// column 8 is parsed as a float, so a row priced "4.99" gives 4.99f.
		String[][] purchaseItems = MyUtility.getArrayFromResource(MyUtility.getAppContext(), R.array.purchase_store);
		String price = "";
		for (int i = 0; i < purchaseItems.length; i++)
		{
			if (subjectId.equals(purchaseItems[i][2]))
			{
				price = purchaseItems[i][8];
				// An unknown product, or a matching row with a null or blank price, leaves the
				// result at 0. A non-numeric price throws NumberFormatException.
				if (purchaseItems[i][8] != null)
				{
					if (!purchaseItems[i][8].equals(""))
					{
						priceResult = Float.parseFloat(price);
						break;
					}
				}
			}
		}
		return priceResult;
	}

	/**
	 * show the are you sure you want to purchase if they have a valid card with us
	 */
	private void showAreYouSureYouWantToPurchase(final String itemId, final String token, String priceLabel)
	{
		final Popup pup = new Popup(PurchaseStoreActivity.this);
		//set the title
		String[] info = MyUtility.getPurchaseItemInfo(this, itemId);
		// Both placeholders use the regular price in column 8 from getPurchaseItemInfo: ##value##
		// with a currency sign and ##price## as a plain number. That column must parse as a
		// double.
		pup.setPopupTitle(getString(R.string.confirm_purchase).replace("##value##", MyUtility.getNumberInLocaleFormat(MyUtility.getPriceWithCurrency(this, Double.parseDouble(info[8])))).replace("##price##", MyUtility.getNumberInLocaleFormat(info[8])));
		//bind the click
		pup.setRightButtonText(getString(R.string.ok));
		pup.getRightButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pup.hide();
				// The popup is hidden first, then the card is charged with an empty token, so the
				// token is left out of the cloud call.
				registerStripeReceipt(itemId, token);
			}
		});
		pup.setLeftButtonText(getString(R.string.cancel));
		pup.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pup.hide();
			}
		});
		pup.show();
	}
}
