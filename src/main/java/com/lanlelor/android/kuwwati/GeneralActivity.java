package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.dordanor.classes.MPConfigurations;
import com.dordanor.classes.OpenUDID_manager;
import com.lanlelor.android.adapters.HomePageRecyclerViewAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.DeepLinkEnum;
import com.lanlelor.android.raw.Listeners.MyIabHelperListener;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.Installation;
import com.lanlelor.android.raw.database.ServiceType;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.ErrorUtil;
import com.lanlelor.android.utils.MyInappPurchaseUtility;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Loader;
import com.lanlelor.android.widgets.Popup;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Base of the app's screens: the shared loader, Parse error handling and popups, the device
 * identifier, login and logout helpers, deep links and the Google Play purchase queries.
 */
public abstract class GeneralActivity extends AnalyticsActivity implements MyIabHelperListener {

    public Loader loader;
    /**
     * Null until QueryStoreForPurchases creates it.
     */
    public MyInappPurchaseUtility inAppPurchaseUtility;
    /**
     * True when the inventory holds the remove-ads product.
     */
    public boolean isAdsPurchased = false;
    /**
     * The SKU of the remove-ads product. No such product is in this app's store list, so it stays
     * null and nothing is skipped for it.
     */
    public String adsSku;

    /**
     * The id of the ad banner container of the screen, 0 for none.
     */
    public abstract int getAdLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new Loader(this);
    }

    /**
     * The configuration loaded when the app returns to the foreground is checked for maintenance as
     * the splash checks it: the popup shows or goes, and the live user is registered again.
     */
    @Override
    public void ConfigurationsLoaded(MPConfigurations configs, Boolean minorVersionChanged) {
        super.ConfigurationsLoaded(configs, minorVersionChanged);
        if (configs != null) {
            checkUnderMaintenaceFlag(configs);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase flows (request codes 10001 and 10002) end here, so their results go on to
        // the billing helper, which ignores any other request code.
        if (inAppPurchaseUtility != null && inAppPurchaseUtility.getIabHelper() != null) {
            inAppPurchaseUtility.getIabHelper().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inAppPurchaseUtility != null) {
            inAppPurchaseUtility.unBindFromService();
        }
    }

    public Loader getLoader() {
        return loader;
    }

    /**
     * The identifier of this install, kept by OpenUDID_manager (the same value Splash writes to the
     * installation and the analytics use as their token).
     */
    public String getDeviceIdentifier() {
        OpenUDID_manager.sync(this);
        return OpenUDID_manager.getOpenUDID();
    }

    public void initializeBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**************************
     * errors and popups
     **************************/

    /**
     * Hides the loader and tells the user what went wrong. An invalid session ends in the session
     * expired popup, a connection failure in the no internet popup. A cloud code error carries the
     * app's error code (raw.Errors) as its message, which ErrorUtil turns into its text. Anything
     * else gets the generic error popup. A null exception shows nothing.
     */
    public void handleError(ParseException e) {
        if (loader != null) {
            loader.hide();
        }
        if (e == null) {
            return;
        }
        if (handleSessionError(e)) {
            return;
        }
        switch (e.getCode()) {
            case ParseException.CONNECTION_FAILED:
            case ParseException.TIMEOUT:
                showNoInternetPopup();
                break;
            case ParseException.SCRIPT_ERROR:
            case ParseException.VALIDATION_ERROR:
                String message = getErrorCodeMessage(e);
                if (message != null && !message.equals(getString(R.string.error_occured))) {
                    showMessagePopup(message);
                } else {
                    showErrorPopup();
                }
                break;
            default:
                showErrorPopup();
        }
    }

    /**
     * The text ErrorUtil gives the app error code in the message, or null when the message is not
     * a number.
     */
    private String getErrorCodeMessage(ParseException e) {
        if (e.getMessage() == null) {
            return null;
        }
        try {
            return ErrorUtil.getErrorMessage(Integer.parseInt(e.getMessage().trim()), this);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Returns true, after showing the session expired popup, when e is an invalid session error.
     */
    public boolean handleSessionError(ParseException e) {
        if (e != null && e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
            if (loader != null) {
                loader.hide();
            }
            showSessionExpiredPopup();
            return true;
        }
        return false;
    }

    /**
     * The session is no longer valid, so OK logs the user out and opens the login screen.
     */
    public void showSessionExpiredPopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.error_occured));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                logoutUser(GeneralActivity.this, loader);
            }
        });
        pup.show();
    }

    public void showNoInternetPopup() {
        showMessagePopup(getString(R.string.no_internet));
    }

    /**
     * The generic error popup. "Call us" opens ContactUsActivity with the user id.
     */
    public void showErrorPopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.error_occured));
        pup.setLeftButtonText(getString(R.string.call_us));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeneralActivity.this, ContactUsActivity.class);
                if (ParseUser.getCurrentUser() != null) {
                    intent.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
                }
                startActivity(intent);
                pup.hide();
            }
        });
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    private void showMessagePopup(String message) {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(message);
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**************************
     * user
     **************************/

    /**
     * Email login users need a verified email. Facebook users are always verified.
     */
    public boolean accountIsVerified(ParseUser user) {
        if (user == null) {
            return false;
        }
        return ParseFacebookUtils.isLinked(user) || user.getBoolean(User.emailVerified);
    }

    public void addDeviceIdentifierToUser() {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            user.put(User.deviceIdentifier, getDeviceIdentifier());
            user.saveInBackground();
        }
    }

    public void updateInstallationWithDeviceIdentifier() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        String deviceIdentifier = getDeviceIdentifier();
        if (installation != null && deviceIdentifier != null
                && !deviceIdentifier.equals(installation.getString(Installation.deviceIdentifier))) {
            installation.put(Installation.deviceIdentifier, deviceIdentifier);
            installation.saveInBackground();
        }
    }

    /**
     * Undoes a login that has just succeeded, without leaving the screen.
     */
    public void logout() {
        ParseUser.logOut();
        clearUserData();
    }

    /**
     * Logs the user out, unlinks this installation from the user (so the user's pushes stop) and
     * opens the login screen as the only screen.
     */
    public static void logoutUser(final Activity activity, final Loader loader) {
        if (loader != null) {
            loader.show();
        }
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null) {
            installation.remove(Installation.user_obj);
            installation.saveInBackground();
        }
        clearUserData();
        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                if (loader != null) {
                    loader.hide();
                }
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * Forgets the stored login and the subscription state of the user who leaves.
     */
    private static void clearUserData() {
        MyUtility.AddInfo(Constants.UIE, "");
        MyUtility.AddInfo(Constants.UI, "");
        MyUtility.isUserVip = false;
    }

    /**
     * An intent to EditProfileActivityNew carrying the current user's data (Constants.USER_OBJECT).
     * Callers add the mode extras. Returns null when no user is logged in.
     */
    public static Intent getEditProfileIntent(Activity activity) {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            return null;
        }
        com.lanlelor.android.raw.database.objects.User userData = new com.lanlelor.android.raw.database.objects.User();
        userData.username = user.getUsername();
        userData.fullname = stringOrEmpty(user.getString(User.fullname));
        userData.email = stringOrEmpty(user.getEmail());
        userData.facebookEmail = stringOrEmpty(user.getString(User.facebookEmail));
        userData.userImage = user.getString(User.userImage);
        userData.dateOfBirthString = user.getString(User.dateOfBirthString);
        userData.sex = user.getString(User.sex);
        userData.address = user.getString(User.address);
        userData.dialCode = user.getString(User.countryCode);
        userData.phoneNumber = stringOrEmpty(user.getString(User.phoneNumber));

        Intent intent = new Intent(activity, EditProfileActivityNew.class);
        intent.putExtra(Constants.USER_OBJECT, userData);
        return intent;
    }

    private static String stringOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /**************************
     * services and deep links
     **************************/

    /**
     * Whether the server's service list (MyUtility.services) has the service enabled.
     */
    public boolean isServiceEnabled(UploadEnum type) {
        if (MyUtility.services == null) {
            return false;
        }
        for (ParseObject service : MyUtility.services) {
            if (service.getString(ServiceType.MType) != null
                    && MyUtility.getUploadEnum(service.getString(ServiceType.MType)) == type) {
                return service.getBoolean(ServiceType.enabled);
            }
        }
        return false;
    }

    /**
     * Opens the screen named by the Branch "GoTo" parameter (Constants.GOTO_DEEP_LINK) and clears
     * it: a DeepLinkEnum screen or a service by its deep link name.
     */
    public void handleDeepLinking() {
        String deepLink = Constants.GOTO_DEEP_LINK;
        Constants.GOTO_DEEP_LINK = "";
        if (deepLink == null || deepLink.length() == 0) {
            return;
        }
        if (deepLink.equals(DeepLinkEnum.Voice.getDeepLink())) {
            HomePageRecyclerViewAdapter.showCheckPhoneNumberPopup(this);
        } else if (deepLink.equals(DeepLinkEnum.Professional.getDeepLink())) {
            startActivity(new Intent(this, ProfsActivity.class));
        } else if (deepLink.equals(DeepLinkEnum.Store.getDeepLink())) {
            startActivity(new Intent(this, PurchaseStoreActivity.class));
        } else {
            for (UploadEnum type : UploadEnum.values()) {
                if (type.getDeep_link() != 0 && deepLink.equals(getString(type.getDeep_link()))) {
                    if (type == UploadEnum.VoiceCall) {
                        HomePageRecyclerViewAdapter.showCheckPhoneNumberPopup(this);
                    } else if (MyUtility.isServiceEnabledForLanguage(type)) {
                        Intent intent = new Intent(this, UploadActivity.class);
                        intent.putExtra(Constants.UPLOAD_TYPE, type);
                        startActivity(intent);
                    }
                    break;
                }
            }
        }
    }

    /**************************
     * phone state
     **************************/

    public void registerPhoneStateListener(PhoneStateListener listener) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void unRegisterPhoneStateListener(PhoneStateListener listener) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**************************
     * Google Play purchases
     **************************/

    /**
     * Connects to Google Play billing on the first call; the connection then queries the owned
     * items. Later calls query again once billing is available.
     */
    public void QueryStoreForPurchases() {
        if (inAppPurchaseUtility == null) {
            inAppPurchaseUtility = new MyInappPurchaseUtility(this);
            inAppPurchaseUtility.initializeConnection(this);
        } else if (inAppPurchaseUtility.inAppPurchaseUtilityAvailable) {
            queryPurchasedItems(false);
        }
    }

    /**
     * Queries the owned items again. With isSearch the result goes to purchasesReceivedTakeNoAction
     * (a search for the purchase of the current flow), otherwise to purchasesReceived.
     */
    public void getPurchasedItemsToCheckForAds(boolean isSearch) {
        if (inAppPurchaseUtility != null && inAppPurchaseUtility.inAppPurchaseUtilityAvailable) {
            queryPurchasedItems(isSearch);
        }
    }

    private void queryPurchasedItems(final boolean isSearch) {
        inAppPurchaseUtility.queryForPurchasedItems(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (isFinishing()) {
                    return;
                }
                if (inventory != null && adsSku != null) {
                    isAdsPurchased = inventory.getPurchase(adsSku) != null;
                }
                if (isSearch) {
                    purchasesReceivedTakeNoAction(result, inventory);
                } else {
                    purchasesReceived(result, inventory, false);
                }
            }
        });
    }

    /**
     * The owned items, found by a search for the purchase of the current flow. The subclasses act
     * on them.
     */
    public void purchasesReceivedTakeNoAction(IabResult result, Inventory inventory) {
    }

    /**
     * The owned items, found when the screen queried the store. The subclasses act on them.
     */
    public void purchasesReceived(IabResult result, Inventory inventory, boolean isSearch) {
    }

    @Override
    public void IabHelperConnected() {
        queryPurchasedItems(false);
    }

    @Override
    public void IabHelperNotAvailable() {
        // inAppPurchaseUtilityAvailable stays false, so purchases show the no account popup.
    }
}
