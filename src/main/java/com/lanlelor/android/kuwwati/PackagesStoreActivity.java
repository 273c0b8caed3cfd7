/*
 * Shows a professional's voice packages in a two-column grid and buys a chosen package by card
 * through Parse cloud functions. onCreate reads the professional's id, name and image URL from the
 * intent, builds the header views and calls getPackages, which turns the cloud reply into
 * VoicePackage objects for the grid adapter and then runs checkIfUserIsCustomer. That check fills
 * the static userIsCustomer flag, which decides whether confirming a package charges at once or
 * first opens CardInfoActivity. The card screen's token comes back through onActivityResult and is
 * charged in registerInAppReceipt, whose reply is mapped to one popup per error code. Each charge
 * attempt is logged before and after the call under one request guid.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MYRoundedImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.adapters.PackageStoreRecyclerViewAdapter;
import com.lanlelor.android.adapters.ProfsCarouselAdapter;
import com.lanlelor.android.adapters.SelectProfessionalRecyclerViewAdapter;
import com.lanlelor.android.raw.AnalyticEvents;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.RegisterReceiptEnum;
import com.lanlelor.android.raw.database.AppLoggingTags;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.VoicePackageKeys;
import com.lanlelor.android.raw.database.objects.VoicePackage;
import com.lanlelor.android.raw.database.objects.VoicePackageObject;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.ErrorUtil;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * loader, getDeviceIdentifier and handleError are used here without being declared, so they are
 * inherited through GeneralActivity.
 */
public class PackagesStoreActivity extends GeneralActivity{

	/**
	 * Rebuilt on every successful package fetch; holds the professional ParseObject and the
	 * package list handed to the grid adapter.
	 */
	private VoicePackageObject voicePackageObjects;
	private TextView profName;
	private MYRoundedImageView professionalImage;
	private RecyclerView grid;
	private	GridLayoutManager mLayoutManager;
	private PackageStoreRecyclerViewAdapter gridAdapter;
	private String professionalId, professionalName, professionalImageUrl;
	/**
	 * Static, so the value is shared by all instances and outlives this screen. It is set by the
	 * customer check, by a successful charge and by the CouldNotCreateCharge error, and read when
	 * a purchase is confirmed.
	 */
	public static boolean userIsCustomer = false;
	/**
	 * The package most recently tapped; onActivityResult charges this package once card entry
	 * returns a token.
	 */
	private VoicePackage currentVoicePackage;
	private UUID currentRequestGuid;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//get the extras
		Bundle extras = getIntent().getExtras();
		// Without extras the three professional fields stay null, and the null id is still sent in
		// the package request.
		if (extras!=null){
			professionalId = extras.getString(Constants.PROFESSIONAL_ID);
			professionalName = extras.getString(Constants.PROFESSIONAL_NAME);
			professionalImageUrl = extras.getString(Constants.PROFESSIONAL_IMAGE);
		}

		setContentView(R.layout.activity_packages_store);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//initialize the grid view
		grid = (RecyclerView) findViewById(R.id.purchase_store_grid_view);
		grid.setHasFixedSize(true);

		//set the recycler view as a grid
		mLayoutManager = new GridLayoutManager(this, 2);
		grid.setLayoutManager(mLayoutManager);

		//initialize the cache
		if (SelectProfessionalRecyclerViewAdapter.profsImageCache == null) {
			SelectProfessionalRecyclerViewAdapter.profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
		}


		// Must run after setContentView, which creates the views it looks up, and after the extras
		// are read, since it shows the name and image URL.
		initializeViews();
		// Starts an asynchronous fetch; the grid has no adapter until the callback binds one.
		getPackages();
	}

	@Override
	public int getAdLayoutId() {
		return 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow behaves like the back button; the item still goes on to the
		// superclass.
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Attaches the purchase flow to one grid cell. On tap the package becomes currentVoicePackage
	 * and popupValue is chosen for the dialogs: with hasPromo true, minutes 30 and promotionValue
	 * 40, the popups show 40; with hasPromo false they show 30.
	 */
	public void setClickListenerOnItem(final VoicePackage voicePackage, View view){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentVoicePackage = voicePackage;
				//check if the voice package has promo
				if (currentVoicePackage.hasPromo){
					currentVoicePackage.popupValue = currentVoicePackage.promotionValue;
				}
				else{
					currentVoicePackage.popupValue = currentVoicePackage.minutes;
				}
				showAreYouSureYouWantToPurchase();
			}
		});
	}

	private void initializeViews(){
		profName = (TextView) findViewById(R.id.profs_description_prof_name);
		profName.setText(professionalName);

		professionalImage = (MYRoundedImageView) findViewById(R.id.package_store_prof_image);
		MyImageViewConfiguration conf = ProfsCarouselAdapter.getProfessionalImageConfiguration();
		// The image configuration's identifier is set to the same URL that is then loaded.
		conf.identifier = professionalImageUrl;
		professionalImage.setImageConfiguration(conf);
		professionalImage.setmContext(this);
		professionalImage.setImageUrl(professionalImageUrl);
	}


	/**
	 * Charges one package through the rechargeVoiceBalance cloud function. The guid links the
	 * pre-request log to the success or failure log; Retry reuses the same guid, while a new
	 * confirmation or a return from card entry starts a fresh one.
	 */
	private void registerInAppReceipt(final VoicePackage voicePackage, final String guid){

		// The loader may already be showing from an earlier step, so show is called only when it
		// is not.
		if (loader != null){
			if (!loader.isShowing){
				loader.show();
			}
		}
		
		// Logged before the network call so an attempt is recorded even if no reply arrives.
		PurchaseStoreActivity.sendInAppRechargeLog(PackagesStoreActivity.this, voicePackage.productId, 
				AppLoggingTags.preVoiceRequest, guid, RegisterReceiptEnum.CreditCard,voicePackage.token,"", null);

		HashMap<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("packageName", getPackageName());
		parameters.put("deviceIdentifier", getDeviceIdentifier());
		parameters.put("appLanguage", MyUtility.getLanguageCode(MyUtility.getLanguageId()));
		parameters.put("platform", "ANDROID");
		parameters.put("productId", voicePackage.productId);
		parameters.put("professionalId", professionalId);

		// The card token is sent only when present; it is cleared after a successful charge, so
		// later purchases rely on the stored customer.
		if(voicePackage.token != null && !voicePackage.token.isEmpty()){
			parameters.put("token", voicePackage.token);
		}

		ParseCloud.callFunctionInBackground("rechargeVoiceBalance", parameters, new FunctionCallback<HashMap<String,Object>>() {
			@Override
			public void done(HashMap<String, Object> object, ParseException e) {
				// The loader is hidden for every outcome, before any popup appears.
				if (loader != null){
					loader.hide();
				}
				if (e==null){
					// The reply is expected to hold hasError as a Boolean and errorCode as an
					// Integer; the casts below depend on those types.
					if ((Boolean)object.get("hasError")){
						
						
						// An internal error is handled by asking the server whether a customer
						// exists. When the flag is still false, checkIfUserIsCustomer runs in
						// purchase-error mode and picks between the card-entry popup and the retry
						// popup.
						if (((Integer)object.get("errorCode")) == Errors.InternalError.getValue()){
							if (!userIsCustomer){
								checkIfUserIsCustomer(true, voicePackage, object, guid);
							}
							else{
								showRetryPopup(voicePackage, ErrorUtil.getErrorMessage((Integer)object.get("errorCode"), PackagesStoreActivity.this), object, e, guid);
							}
						}
						else if (((Integer)object.get("errorCode")) == Errors.TokenIsNotProvided.getValue() ||
								((Integer)object.get("errorCode")) == Errors.ErrorCreatingCustomer.getValue()){
							showTokenIsNotPovidedPopup(object);
						}
						else if (((Integer)object.get("errorCode")) == Errors.CustomerNotFound.getValue()){
							// With no customer on record, card entry opens directly; its token
							// returns through onActivityResult, which charges currentVoicePackage.
							startActivityForResult(new Intent(PackagesStoreActivity.this, CardInfoActivity.class), Constants.CARD_INFO_ACTIVITY);
						}
						else if (((Integer)object.get("errorCode")) == Errors.VoicePackageNotFound.getValue() ||
								((Integer)object.get("errorCode")) == Errors.VoicePackageNotFound2.getValue()){
							
							showContactUsPopup(object);
						}
						else if (((Integer)object.get("errorCode")) == Errors.ProfessionalNotFound.getValue()){
							showProfNotEnabled(object);
						}
						else if (((Integer)object.get("errorCode")) == Errors.CouldNotCreateCharge.getValue()){
							// The card is on file although the charge failed, so the flag is set
							// and the next confirmation charges directly.
							userIsCustomer = true;
							showContactUsPopup(object);
						}
						else{
							showRetryPopup(voicePackage, ErrorUtil.getErrorMessage((Integer)object.get("errorCode"), PackagesStoreActivity.this), object, e, guid);
						}
						// Runs after whichever error popup was chosen, so every server-reported
						// error is logged with its code as text.
						PurchaseStoreActivity.sendInAppRechargeLog(PackagesStoreActivity.this, voicePackage.productId, 
								AppLoggingTags.postVoiceRequestFailure, guid, RegisterReceiptEnum.CreditCard, voicePackage.token,"", String.valueOf(object.get("errorCode")));
						// transactionId is cast straight from the reply and may be null in this
						// failure path.
						PurchaseStoreActivity.logCreditCardPurchase(PackagesStoreActivity.this, voicePackage.productId, (float)voicePackage.price, (String)object.get("transactionId"), true, String.valueOf(object.get("errorCode")), RegisterReceiptEnum.CreditCard);
						Log.i("", "the registration an error occured while registering: " + object.get("error") + " / " + object.get("errorCode"));
						// The result stays set until the screen finishes, so the caller sees the
						// outcome of the last attempt.
						setResult(RESULT_CANCELED);
					}
					else{
						
						userIsCustomer = true;
						JSONObject params = new JSONObject();
						try {
							params.put("PurchaseID", voicePackage.productId);
							params.put("Type", AnalyticEvents.CreditCard);
							params.put("Fortuneteller", professionalName);
							// The JSONException handled below can only come from building these
							// parameters.
							AnalyticsUtils.sendEvent(AnalyticEvents.PurchaseTime, params);
							
							AnalyticsUtils.sendFabricStripeEvent(PackagesStoreActivity.this, voicePackage, AnalyticEvents.CreditCard);
							AnalyticsUtils.sendFacebookStripeEvent(PackagesStoreActivity.this, voicePackage);
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// popupValue was set when the package was tapped, so the promotion value
						// is shown when a promotion applies.
						showSuccessPopup(voicePackage.popupValue);
						SessionActivity.mixpanel.getPeople().trackCharge(voicePackage.price, null);
						String transactionId = "";
						// Without a transactionId the success log receives an empty string.
						if (object.get("transactionId")!=null){
							transactionId = (String)object.get("transactionId");
						}
						PurchaseStoreActivity.sendInAppRechargeLog(PackagesStoreActivity.this, voicePackage.productId, 
								AppLoggingTags.postVoiceRequestSuccess, guid, RegisterReceiptEnum.CreditCard, voicePackage.token,"", null);
						// Cleared only after the success log, which still needs the token it was
						// charged with.
						voicePackage.token = "";
						PurchaseStoreActivity.logCreditCardPurchase(PackagesStoreActivity.this, voicePackage.productId, (float)voicePackage.price, transactionId, false, null, RegisterReceiptEnum.CreditCard);
						setResult(RESULT_OK);
						
					}
					Log.i("", "the registration is successful");
				}
				else{
					// No reply map arrives in this branch, so the popup and logs take their
					// details from the ParseException.
					Log.i("", "the registration is error: " + e.getMessage() + " / " + e.getCode());
					switch (e.getCode()){

					// A cloud script error gets the purchase-failed message; every other Parse
					// code gets the generic error message.
					case ParseException.SCRIPT_ERROR:			
						showRetryPopup(voicePackage, getString(R.string.error_purchase_failed), object, e, guid);
						break;
					default:
						showRetryPopup(voicePackage, getString(R.string.error_occured), object, e, guid);
					}
					PurchaseStoreActivity.sendInAppRechargeLog(PackagesStoreActivity.this, voicePackage.productId, 
							AppLoggingTags.postVoiceRequestFailure, guid, RegisterReceiptEnum.CreditCard, voicePackage.token,"", e);
					PurchaseStoreActivity.logCreditCardPurchase(PackagesStoreActivity.this, voicePackage.productId, (float)voicePackage.price, "", true, e, RegisterReceiptEnum.CreditCard);
					setResult(RESULT_CANCELED);

				}
			}
		});
	}

	/**
	 * Left button opens the contact screen with the error details; right button repeats the same
	 * charge with the same package and guid.
	 */
	public void showRetryPopup(final VoicePackage voicePackage, String textToShow, final HashMap<String, Object> resultMap, 
			final ParseException parseException, final String guid){
		final Popup pup = new Popup(PackagesStoreActivity.this);
		pup.setPopupTitle(textToShow);
		pup.setLeftButtonText(getString(R.string.call_us));
		pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchContactUsIntent(resultMap, parseException);
				pup.hide();
			}
		});
		pup.setRightButtonText(getString(R.string.retry));
		pup.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerInAppReceipt(voicePackage, guid);
				pup.hide();
			}
		});
		pup.show();
	}

	/**
	 * Passes the current user's id plus one error source: the ParseException when present,
	 * otherwise the reply map; with both null only the user id is sent. getCurrentUser must return
	 * a logged-in user.
	 */
	private void launchContactUsIntent(final HashMap<String, Object> resultMap, final ParseException parseException){
		Intent intent = new Intent(PackagesStoreActivity.this, ContactUsActivity.class);
		intent.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
		if (parseException==null){
			if (resultMap != null){
				// The Object is unboxed to int, so errorCode must be an Integer here.
				intent.putExtra(Constants.CONTACT_US_ERROR_CODE, ((int)resultMap.get("errorCode")));
				intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, ((String)resultMap.get("error")));
			}
		}
		else{
			intent.putExtra(Constants.CONTACT_US_ERROR_CODE, parseException.getCode());
			intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, parseException.getMessage());
		}
		startActivity(intent);
	}

	/**
	 * Used after an internal error when the user is not a customer: OK opens card entry, the other
	 * button opens the contact screen.
	 */
	public void showErrorPopupOpenCardInfo(final HashMap<String, Object> resultMap){
		final Popup pup = new Popup(PackagesStoreActivity.this);
		pup.setPopupTitle(ErrorUtil.getErrorMessage((Integer)resultMap.get("errorCode"), PackagesStoreActivity.this));
		pup.setRightButtonText(PackagesStoreActivity.this.getString(R.string.ok));
		pup.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PackagesStoreActivity.this, CardInfoActivity.class), Constants.CARD_INFO_ACTIVITY);
				pup.hide();
			}
		});
		pup.setLeftButtonText(PackagesStoreActivity.this.getString(R.string.contact_us));
		pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchContactUsIntent(resultMap, null);
				pup.hide();
			}
		});
		pup.show();
	}

	/**
	 * Same buttons as the card-entry popup above; shown for a missing token or a failed customer
	 * creation.
	 */
	public void showTokenIsNotPovidedPopup(final HashMap<String, Object> resultMap){
		final Popup pup = new Popup(PackagesStoreActivity.this);
		pup.setPopupTitle(ErrorUtil.getErrorMessage((Integer)resultMap.get("errorCode"), PackagesStoreActivity.this));
		pup.setRightButtonText(PackagesStoreActivity.this.getString(R.string.ok));
		pup.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PackagesStoreActivity.this, CardInfoActivity.class), Constants.CARD_INFO_ACTIVITY);
				pup.hide();
			}
		});
		pup.setLeftButtonText(PackagesStoreActivity.this.getString(R.string.contact_us));
		pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchContactUsIntent(resultMap, null);
				pup.hide();
			}
		});
		pup.show();
	}

	/**
	 * OK only closes; the other button opens the contact screen with the reply's error code and
	 * message.
	 */
	public void showContactUsPopup(final HashMap<String, Object> resultMap){
		final Popup pup = new Popup(PackagesStoreActivity.this);
		pup.setPopupTitle(ErrorUtil.getErrorMessage((Integer)resultMap.get("errorCode"), PackagesStoreActivity.this));
		pup.setRightButtonText(PackagesStoreActivity.this.getString(R.string.ok));
		pup.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pup.hide();
			}
		});
		pup.setLeftButtonText(PackagesStoreActivity.this.getString(R.string.contact_us));
		pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchContactUsIntent(resultMap, null);
				pup.hide();
			}
		});
		pup.show();
	}

	public void showProfNotEnabled(final HashMap<String, Object> resultMap){
		final Popup pup = new Popup(PackagesStoreActivity.this);
		// The error text carries a ##name## placeholder that is replaced with the professional's
		// name.
		pup.setPopupTitle(ErrorUtil.getErrorMessage((Integer)resultMap.get("errorCode"), PackagesStoreActivity.this).replace("##name##", professionalName));
		pup.setRightButtonText(PackagesStoreActivity.this.getString(R.string.ok));
		pup.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//close the activity
				setResult(RESULT_OK);
				finish();
				pup.hide();
			}
		});
		pup.show();
	}
	
	public void showSuccessPopup(double amount){
		final Popup pup = new Popup(PackagesStoreActivity.this);
		// Both placeholders use the same amount: the formatted number and the matching minutes
		// wording.
		pup.setPopupTitle(getString(R.string.package_store_purchase_success).replace("##value##", MyUtility.decimalFormat.format(amount)).replace("##minutes##", MyUtility.getMinutesText(this, amount)));
		pup.setRightButtonText(PackagesStoreActivity.this.getString(R.string.ok));
		pup.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pup.hide();
			}
		});
		pup.show();
	}

	@Override
	public void showErrorPopup() {
		final Popup pup = new Popup(PackagesStoreActivity.this);
		pup.setPopupTitle(getString(R.string.error_occured));
		pup.setRightButtonText(getString(R.string.ok));
		pup.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pup.hide();
			}
		});
		pup.setLeftButtonText(getString(R.string.retry));
		pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pup.hide();
				checkIfUserIsCustomer(false, null,null, UUID.randomUUID().toString());
			}
		});
		pup.show();
	}


	/**
	 * Fetches the professional's packages through the getVoicePackages cloud function and fills
	 * the grid. The numbered log tags record how far the fetch got.
	 */
	public void getPackages(){
		
		
		Log.parse("VoicePackages", "1) getting the voice packages with professional id " + professionalId + " and name " + professionalName, getDeviceIdentifier());
		// The loader shown here stays visible until the customer check started after binding hides
		// it, or until an empty reply hides it.
		if (loader != null){
			loader.show();
		}
		final HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(Professional.professionalId, professionalId);
		
		
		ParseCloud.callFunctionInBackground("getVoicePackages", parameters, new FunctionCallback<ArrayList<HashMap<String,Object>>>() {
			@Override
			public void done(ArrayList<HashMap<String,Object>> allPackages, ParseException e) {
				
				if (e==null){
					Log.parse("VoicePackages", "2) getting the voice packages no error " + String.valueOf(allPackages), getDeviceIdentifier());
					
					voicePackageObjects = new VoicePackageObject();
					ArrayList<VoicePackage> list = new ArrayList<VoicePackage>();
					// Only the first element of the reply is read: it holds the professional
					// object and its list of package maps.
					if (allPackages!=null && !allPackages.isEmpty()){ 
						HashMap<String,Object> professionalInfo = allPackages.get(0);
						voicePackageObjects.professionalObject = (ParseObject)professionalInfo.get(VoicePackageKeys.professional);
						ArrayList<HashMap<String, Object>> voicePackages = (ArrayList<HashMap<String, Object>>)professionalInfo.get(VoicePackageKeys.voicePackages);
						for (HashMap<String, Object> currentPackage : voicePackages) {

							Log.parse("VoicePackages", "3) filling array " + currentPackage.get(VoicePackageKeys.description), getDeviceIdentifier());
							
							VoicePackage voicePackage = new VoicePackage();
							voicePackage.productId = (String)(currentPackage.get(VoicePackageKeys.productId));
							voicePackage.description = (String)currentPackage.get(VoicePackageKeys.description);
							voicePackage.promotionDescription = (String)(currentPackage.get(VoicePackageKeys.promotionDescription));
							
							// Numbers from the cloud reply arrive as Double or Integer, so each is
							// checked and Integers are widened; 30 as an Integer becomes 30.0. A
							// value of any other type, or a missing one, leaves that field
							// unassigned here.
							Object minute = currentPackage.get(VoicePackageKeys.minutes);
							Object promo = currentPackage.get(VoicePackageKeys.promotionValue);
							
							Object price = currentPackage.get(VoicePackageKeys.price);
							
							if (minute instanceof Double){
								voicePackage.minutes =  (double) currentPackage.get(VoicePackageKeys.minutes);
							}
							else if (minute instanceof Integer){
								voicePackage.minutes =  1.0 * (int)currentPackage.get(VoicePackageKeys.minutes);
								
							}
							
							if (promo instanceof Double){
								voicePackage.promotionValue =  (double)currentPackage.get(VoicePackageKeys.promotionValue);
							}
							else if (promo instanceof Integer){
								voicePackage.promotionValue =  1.0 * (int)currentPackage.get(VoicePackageKeys.promotionValue);
							}
							if (price instanceof Double){
								voicePackage.price =  (double)currentPackage.get(VoicePackageKeys.price);
							}
							else if (price instanceof Integer){
								voicePackage.price =  1.0 * (int)currentPackage.get(VoicePackageKeys.price);
							}
							
							// hasPromo is cast and unboxed directly, so every package map must
							// contain it as a Boolean.
							voicePackage.hasPromo = (boolean)currentPackage.get(VoicePackageKeys.hasPromo);
							list.add(voicePackage);
						}
						
						voicePackageObjects.voicePackage = list;

						Log.parse("VoicePackages", "4) binding the adapter " + voicePackageObjects.voicePackage.size(), getDeviceIdentifier());
						gridAdapter = new PackageStoreRecyclerViewAdapter(PackagesStoreActivity.this,
								grid, voicePackageObjects.voicePackage);
						grid.setAdapter(gridAdapter);
						
						

						// check if user is customer
						checkIfUserIsCustomer(false, null,null, UUID.randomUUID().toString());


					}
					else if (loader != null){
						loader.hide();
					}

				}
				else{
					Log.parse("VoicePackages", "5) an error happened: " + e.getMessage() + " " + e.getCode(), getDeviceIdentifier());
					// Parse failures go to the inherited handler; this callback does not hide the
					// loader itself.
					handleError(e);
				}
			}
		});
	}

	/**
	 * Sets the static customer flag from the hasStripeCustomer cloud function. With
	 * showPurchaseErrorPopup false it only refreshes the flag and shows the generic error popup on
	 * failure. With it true it finishes the internal-error path of a purchase, using voicePackage,
	 * resultMap and guid for the follow-up popup.
	 */
	public void checkIfUserIsCustomer(final boolean showPurchaseErrorPopup, final VoicePackage voicePackage, final HashMap<String, Object> resultMap, final String guid){
		
		if (loader != null){
			if (!loader.isShowing){
				loader.show();
			}
		}
		ParseCloud.callFunctionInBackground("hasStripeCustomer",  new HashMap<String, Object>(), new FunctionCallback<Boolean>() {
			public void done(Boolean isCustomer, com.parse.ParseException e) {
				
				if (loader != null){
					loader.hide();
				}
				if (e == null) {
					// The Boolean is unboxed into the static flag only when the call succeeded; on
					// failure the previous value is kept.
					userIsCustomer = isCustomer;
				} else {
					if (!showPurchaseErrorPopup){
						showErrorPopup();
					}
				} 
				// In purchase mode a failed check leaves the flag false, because this mode is
				// entered only when it was false, so the card-entry popup is shown with the
				// original reply.
				if (showPurchaseErrorPopup && !userIsCustomer){
					showErrorPopupOpenCardInfo(resultMap);
				} else if (showPurchaseErrorPopup && userIsCustomer){
					// e is null on this path, so the contact screen later reports the reply map's
					// error instead.
					showRetryPopup(voicePackage, ErrorUtil.getErrorMessage((Integer)resultMap.get("errorCode"), PackagesStoreActivity.this), resultMap, e, guid);
				}
				Log.i("", "the result of customer is: " + isCustomer + userIsCustomer);
			};
		});
	}

	@Override
	protected void onForeground() {
		super.onForeground();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from card entry triggers a charge; the intent is expected to
		// carry the card token extra.
		if (requestCode == Constants.CARD_INFO_ACTIVITY && resultCode == RESULT_OK){
			String token = data.getExtras().getString(Constants.CARD_INFO_OBJECT);
			currentVoicePackage.token = token;
			// The token is stored on the package so registerInAppReceipt sends it; a fresh guid
			// starts a new logged attempt.
			registerInAppReceipt(currentVoicePackage, UUID.randomUUID().toString());
		}
	}

	/**
	 * Confirmation dialog filled from currentVoicePackage: ##value## with popupValue, ##money##
	 * with price and ##minutes## with the matching wording, each number formatted for the locale.
	 */
	private  void showAreYouSureYouWantToPurchase(){
		final Popup popup = new Popup(this);
		popup.setPopupTitle(getString(R.string.store_package_sure_purchase_minutes).replace("##value##", MyUtility.getNumberInLocaleFormat(MyUtility.decimalFormat.format(currentVoicePackage.popupValue))).
				replace("##money##", MyUtility.getNumberInLocaleFormat(MyUtility.decimalFormat.format(currentVoicePackage.price))).
				replace("##minutes##",MyUtility.getMinutesText(this, currentVoicePackage.popupValue)));
		popup.setRightButtonText(getString(R.string.ok));
		popup.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.hide();
				// Known customers are charged at once; everyone else enters a card first and is
				// charged from onActivityResult.
				if (userIsCustomer){
					registerInAppReceipt(currentVoicePackage, UUID.randomUUID().toString());
				}
				else{
					startActivityForResult(new Intent(PackagesStoreActivity.this, CardInfoActivity.class), Constants.CARD_INFO_ACTIVITY);
				}
			}
		});
		popup.setLeftButtonText(getString(R.string.cancel));
		popup.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.hide();
			}
		});
		popup.show();
	}
}
