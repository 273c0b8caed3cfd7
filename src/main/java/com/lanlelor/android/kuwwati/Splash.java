/*
 * Splash activity that decides the first screen after launch and routes to login, the user home
 * page, the professional home page or the update screen. It starts an analytics manager whose
 * callbacks deliver remote configurations and an analytics object. It also opens a Branch referral
 * session and fetches a default config whose result schedules a delayed runnable that picks the
 * next screen. Configuration loading and the Branch session each set a flag, and only when both
 * are set does configOrBranchReceived schedule the short 200 ms navigation. The stopEveryThing
 * flag is shared by every path: once any path launches a screen or blocks startup, later callbacks
 * cannot launch another one.
 */
package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.synonix.imagedownloader.MYImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.dordanor.classes.Analytics;
import com.dordanor.classes.AnalyticsLoaded;
import com.dordanor.classes.LoadingConfigurations;
import com.dordanor.classes.MPConfigurations;
import com.dordanor.classes.OpenUDID_manager;
import com.dordanor.management.DordaNorManager;
import com.lanlelor.android.fragments.ProfessionalDashboardFragment;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Listeners.QueryListener;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.Installation;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.BranchCampaignUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.PermissionUtils;
import com.lanlelor.android.widgets.Loader;
import com.lanlelor.android.widgets.Popup;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both analytics-manager callbacks, so ConfigurationsLoaded and
 * dataBaseLoaded arrive here once initializeDordaNor has registered this activity.
 */
public class Splash extends SessionActivity implements LoadingConfigurations, AnalyticsLoaded {
    /**
     * stopEveryThing turns true when a screen is launched, on pause, or when configurations block
     * startup, and launchNextActivityIntent does nothing while it is true. activityIsRunning is
     * true only between onResume and onPause.
     */
    private boolean configurationsReceived = false, minorVersionChanged = false, stopEveryThing = false, activityIsRunning = false;
    private MYImageView splashImage;
    private DordaNorManager analyticsManager;
    private Analytics dordaNorObject;
    /**
     * Passed as is to MyUtility.showUpgradePopup when the major version changes.
     */
    public AlertDialog upgradePopup;
    private MyImageViewConfiguration splashImageConfig = new MyImageViewConfiguration();
    /**
     * The handler posts handlerRunnable with a delay from goToNextActivity, and both
     * launchNextActivityIntent and onBackground clear everything it has pending.
     */
    private Handler goToNextActivityHandler;
    private Runnable handlerRunnable;
    /**
     * getConfig lets onForeground and the permission result restart analytics sessions.
     * receivedBranch pairs with configurationsReceived to gate configOrBranchReceived.
     */
    private boolean getConfig = false, receivedBranch = false;
    /**
     * Holds the intent picked by the latest getNextScreenIntent run, and that method resets it to
     * null on each run.
     */
    private Intent i = null;
    private MPConfigurations mpConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it finishes before any view, handler or
        // analytics setup, so none of the later steps run.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // If location was asked about before or is already granted, analytics and the 30 s
        // fallback navigation start at once. Otherwise both wait for onRequestPermissionsResult.
        if (MyUtility.GetBooleanImmortal(Constants.DID_ASK_FOR_LOCATION)) {
            initializeDordaNor();
            goToNextActivity(30000);
        } else {
            if (PermissionUtils.checkLocationPermissionGranted(this)) {
                initializeDordaNor();
                goToNextActivity(30000);
            } else {
                PermissionUtils.askForLocation(this, Constants.LOCATION_PERMISSION);
            }
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Fabric.with(this, new Crashlytics());
        Log.i("", "who is first: configurations are now called start");
        setContentView(R.layout.activity_splash);
        goToNextActivityHandler = new Handler();
        // Every delayed navigation posts this same runnable, so removeCallbacks can cancel all of
        // them together.
        handlerRunnable = new Runnable() {
            @Override
            public void run() {
                getNextScreenIntent();
            }
        };
        splashImage = (MYImageView) findViewById(R.id.splash_image);
        // The splash image is cached on disk under the config folder with the splash identifier,
        // which lets a cloud splash load from the cache on later launches.
        splashImageConfig.folderName = Constants.CONFIG_FOLDER;
        splashImageConfig.identifier = Constants.SPLASH_IMAGE;
        splashImageConfig.isDiskCacheEnabled = true;
        splashImage.setImageConfiguration(splashImageConfig);
        setSplashImage();
        activateSplashWithLanguage();
        MyUtility.getServices(null);
    }

    private void activateSplashWithLanguage() {
        getConfig = true;
        MyUtility.updateInstallationWithLanguage();
        // startSplash only acts when there is no network.
        startSplash();
        // The manager is missing here while the location request is still pending, because
        // onCreate skipped initializeDordaNor in that case.
        if (analyticsManager == null)
            initializeDordaNor();
        analyticsManager.startAnalyticsSessions();
    }

    private void setSplashImage() {
        // setToImageView is set before the URL so the downloaded cloud image is applied to the
        // view.
        if (MyUtility.shouldUseCloudSplash()) {
            splashImageConfig.setToImageView = true;
            splashImage.setImageUrl(MyUtility.getSplashUrl(this));
        }
    }

    /**
     * Above version code 500 a forced-update check runs first, and the delay argument applies only
     * when it cannot run. For example, with code 520 and profMajorVersion 530, UpdateActivity
     * opens. A failed config fetch moves on to the next screen after the given delay.
     */
    private void goToNextActivity(final long delay) {

        // This can run several times in one launch: from onCreate (30 s), startSplash (3 s), the
        // permission result (30 s) and configOrBranchReceived (200 ms). Each run posts the same
        // runnable, and the stopEveryThing guard in launchNextActivityIntent makes only the first
        // run that reaches it start a screen.
        if (MyUtility.getVersionCode() > 500) {
            MyUtility.fetchDefaultConfig(new QueryListener() {
                @Override
                public void querySuccessful(Object queryResults) {
                    if (DefaultConfig.profMajorVersion <= MyUtility.getVersionCode())
                        goToNextActivityHandler.postDelayed(handlerRunnable, 100);
                    else {
                        launchNextActivityIntent(new Intent(Splash.this, UpdateActivity.class));
                    }
                }

                @Override
                public void queryError(Object error) {
                    goToNextActivityHandler.postDelayed(handlerRunnable, delay);
                }
            });
        } else {
            // At version 500 or below both outcomes wait the same delay, so the default config
            // never leads to UpdateActivity on this branch.
            MyUtility.fetchDefaultConfig(new QueryListener() {
                @Override
                public void querySuccessful(Object queryResults) {
                    goToNextActivityHandler.postDelayed(handlerRunnable, delay);
                }

                @Override
                public void queryError(Object error) {
                    goToNextActivityHandler.postDelayed(handlerRunnable, delay);
                }
            });
        }
    }


    protected void startSplash() {
        // Offline, the fallback becomes 3 s instead of 30 s. For example, if the config fetch then
        // fails, queryError posts the runnable after 3000 ms.
        if (!MyUtility.isNetworkAvailable(this)) {
            goToNextActivity(3000);
        }
    }

    private void initializeDordaNor() {
        // Built with the app GUID, and primary and fallback service URLs are set before the
        // listeners. Calling this again replaces the previous manager.
        analyticsManager = new DordaNorManager(this, this, getString(R.string.app_guid));
        analyticsManager.setServiceUrls(getString(R.string.service_url), getString(R.string.fallback_service_url));
        analyticsManager.setConfigurationsListener(this);
        analyticsManager.setAnalyticsLoadListener(this);
        analyticsManager.setupdateMinorVersion(true);
    }

    /**
     * Public so that the update branch of goToNextActivity and the login paths share one gate. It
     * sets stopEveryThing before starting the activity, so later Branch, config or delayed
     * callbacks become no-ops. It then clears the content view, adds the no-animation flag and the
     * minorVersionChanged and fromSplash extras, finishes, and drops pending runnables.
     */
    public void launchNextActivityIntent(Intent i) {
        if (!stopEveryThing) {
            MyUtility.initializeTwitter(this);
            stopEveryThing = true;
            FrameLayout f = (FrameLayout) findViewById(android.R.id.content);
            f.removeAllViews();
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("minorVersionChanged", minorVersionChanged);
            i.putExtra("fromSplash", true);
            startActivity(i);
            finish();
            goToNextActivityHandler.removeCallbacks(handlerRunnable);
            goToNextActivityHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Without a cached user the next screen is login. With one, the user is refreshed in the
     * background first. A successful fetch that returns null finishes without launching anything.
     * A failed fetch falls back to the cached user when one is still present, and otherwise logs
     * out and goes to login.
     */
    private void getNextScreenIntent() {
        i = null;
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        if (object == null) {
                            finish();
                            return;
                        }
                        ParseUser user = (ParseUser) object;
                        handleUserLogin(user);
                    } else {
                        if (ParseUser.getCurrentUser() == null) {
                            ParseUser.logOut();
                            i = new Intent(Splash.this, LoginActivity.class);
                            launchNextActivityIntent(i);
                        } else {
                            handleUserLogin(ParseUser.getCurrentUser());
                        }
                    }
                }
            });
        } else {
            i = new Intent(this, LoginActivity.class);
            launchNextActivityIntent(i);
        }
    }

    /**
     * The device identifier is written only if dataBaseLoaded has already delivered the analytics
     * object. A user with a professional object goes through the professional fetch, and any other
     * user goes through the version and profile checks below.
     */
    private void handleUserLogin(final ParseUser user) {
        addDeviceIdentifierToUser(user);
        if (user.getParseObject(User.professional_obj) != null) {
            user.getParseObject(User.professional_obj).fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        // Call-status abilities are pushed into the dashboard fragment before any
                        // screen is chosen, so the professional home page starts with them.
                        ProfessionalDashboardFragment.setEnableProfCallStatus(object.getJSONArray(Professional.abilities));
                        // Professionals on version 500 or below get the upgrade popup and no
                        // navigation. For example, code 480 shows the popup and code 520 continues
                        // to the language check.
                        if (MyUtility.getVersionCode() <= 500) {
                            showUpgradeToSuitableApp(Splash.this, true);
                        } else {
                            // When the stored language differs, no screen is launched here.
                            // updateProfessionalLanguage takes over. A failed professional fetch
                            // shows the no-connection popup.
                            if (MyUtility.getLanguageFromCode(object.getString(User.appLanguage)) == MyUtility.getLanguageId()) {
                                MyUtility.updateServerProfessionalLanguage(ParseUser.getCurrentUser(), MyUtility.getLanguageFromCode(object.getString(User.appLanguage)));
                                //The professional arrives in the same app language he used
                                i = new Intent(Splash.this, ProfessionalHomePageActivity.class);
                                launchNextActivityIntent(i);
                            } else {
                                //The professional doesn't arrive with the same app language he used -> update his language
                                MyUtility.updateProfessionalLanguage(Splash.this, ParseUser.getCurrentUser(), MyUtility.getLanguageFromCode(object.getString(User.appLanguage)));
                            }
                        }
                    } else {
                        showNoConnectionPopup();
                    }
                }
            });
        } else {
            // Regular users on version 500 or above get the professional-upgrade popup instead of
            // a screen. For example, 520 shows it and 480 continues below. Version 500 exactly
            // shows the popup on both the professional and regular paths.
            if (MyUtility.getVersionCode() >= 500) {
                showUpgradeToSuitableApp(Splash.this, true);
            } else {
                MyUtility.updateParseUserLanguage(ParseUser.getCurrentUser(), true);
                MyUtility.checkIfUserSubscribed(null);
                // A missing or false profileComplete leads to login. A complete profile goes to
                // the home page for Facebook logins, while other logins also need emailVerified to
                // reach the home page.
                if (user.get(User.profileComplete) != null) {
                    if (user.getBoolean(User.profileComplete)) {
                        if (!MyUtility.isUserLoggedInWithFacebook()) {
                            if (user.getBoolean(User.emailVerified)) {
                                // Reads the analytics token, so this expects dataBaseLoaded to
                                // have delivered dordaNorObject already.
                                BranchCampaignUtils.registerRegularCampaign(dordaNorObject.getToken());
                                i = new Intent(this, HomePageActivity.class);
                                launchNextActivityIntent(i);
                            } else {
                                i = new Intent(this, LoginActivity.class);
                                launchNextActivityIntent(i);
                            }
                        } else {
                            BranchCampaignUtils.registerRegularCampaign(dordaNorObject.getToken());
                            i = new Intent(this, HomePageActivity.class);
                            launchNextActivityIntent(i);
                        }
                    } else {
                        i = new Intent(this, LoginActivity.class);
                        launchNextActivityIntent(i);
                    }
                } else {
                    i = new Intent(this, LoginActivity.class);
                    launchNextActivityIntent(i);
                }
            }
        }
    }

    /**
     * Static so other activities can show it. The OK button logs the user out through
     * GeneralActivity when activate is true, then hides the popup. Nothing is launched from here.
     */
    public static void showUpgradeToSuitableApp(final Activity mContext, final boolean activate) {
        final Popup pup = new Popup(mContext);
        pup.setPopupTitle(mContext.getString(R.string.update_application_for_professional));
        pup.setRightButtonText(mContext.getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activate) {
                    GeneralActivity.logoutUser(mContext, new Loader(mContext));
                }
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * Same flow as showUpgradeToSuitableApp, but with the title for regular users.
     */
    public static void showUpgradeToSuitableAppUser(final Activity mContext, final boolean activate) {
        final Popup pup = new Popup(mContext);
        pup.setPopupTitle(mContext.getString(R.string.upgrade_title_user));
        pup.setRightButtonText(mContext.getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activate) {
                    GeneralActivity.logoutUser(mContext, new Loader(mContext));
                }
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * Stores the current version code as the saved application version, then sends the user to
     * login.
     */
    private void resetAppForMajorVersion() {
        MyUtility.AddIntImmortals(Constants.APPLICATION_VERSION_CODE, MyUtility.getVersionCode());
        i = new Intent(this, LoginActivity.class);
        launchNextActivityIntent(i);
    }

    protected void addDeviceIdentifierToUser(ParseUser user) {
        // Skipped without a user or before dataBaseLoaded, because the identifier is the analytics
        // token.
        if (user != null && dordaNorObject != null) {
            user.put(User.deviceIdentifier, dordaNorObject.getToken());
            user.saveInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag on resume lets a later callback navigate again. onStart reruns
        // getBranch, and its callback calls configOrBranchReceived, which reschedules navigation
        // if configurations already arrived.
        stopEveryThing = false;
        activityIsRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Blocks launches while the activity is not in front.
        stopEveryThing = true;
        activityIsRunning = false;
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Sessions restart only after activateSplashWithLanguage has run. Last login is updated
        // only when the analytics object is present.
        if (getConfig) {
            if (analyticsManager != null) {
                analyticsManager.startAnalyticsSessions();
            }
            if (dordaNorObject != null) {
                updateLastLogin(dordaNorObject.getToken());
            }
        }
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        // Cancels any pending navigation so the next screen is not chosen while the app is in the
        // background.
        goToNextActivityHandler.removeCallbacks(handlerRunnable);
        goToNextActivityHandler.removeCallbacksAndMessages(null);
        if (analyticsManager != null) {
            analyticsManager.stopAnalyticsSessions();
            analyticsManager.sendNormalAnalytic("APP_BACKGROUND", "", new HashMap<>());
            analyticsManager.removeLiveUser();
        }
    }

    @Override
    public void ConfigurationsLoaded(MPConfigurations mpConfigurations, Boolean minorVersionChanged) {
        // A null minor version counts as a failed load. It blocks startup and shows the
        // no-connection popup. configurationsReceived stays false, so configOrBranchReceived never
        // navigates, although the version checks below still run.
        if (mpConfigurations.getMinorVersion() == null) {
            stopEveryThing = true;
            showNoConnectionPopup();
        } else {
            // Switches to the cloud splash only if it is not already in use and the flag reads as
            // true. Lowercasing with an English locale keeps the result the same in every device
            // locale, so "TRUE" becomes "true" and parses as true.
            if (!MyUtility.shouldUseCloudSplash() && mpConfigurations.getUseCloudSplashScreen() != null && mpConfigurations.getUseCloudSplashScreen().length() > 0 && Boolean.parseBoolean(mpConfigurations.getUseCloudSplashScreen().toLowerCase(new Locale("en"))))
                splashImage.setImageUrl(MyUtility.getSplashUrl(this));
            AnalyticsActivity.setMpConfigs(mpConfigurations);
            mpConfiguration = mpConfigurations;
            // Marks the configuration half of the gate that configOrBranchReceived checks.
            configurationsReceived = true;
            MyUtility.storePrimaryColor(mpConfigurations.getPCR(), mpConfigurations.getPCG(), mpConfigurations.getPCB());
            MyUtility.AddArray(mpConfiguration.getLanguage(), Constants.APP_LANGUAGES, this);
            MyUtility.storeSplashConfig(mpConfigurations.getUseCloudSplashScreen(), mpConfigurations.getMainLogo());
        }
        Log.i("", "who is first: configurations are now called " + mpConfigurations.getMajorVersion());
        // A changed major version blocks startup behind the upgrade popup. Only otherwise is the
        // maintenance flag checked.
        if (MyUtility.isMajorVersionChanged(this, mpConfigurations.getMajorVersion())) {
            stopEveryThing = true;
            MyUtility.showUpgradePopup(upgradePopup, this);
        } else
            checkUnderMaintenaceFlag(mpConfigurations);
        // The first launch only records that it happened, so a minor version change counts only on
        // later launches, where it blocks startup and resets the app.
        if (!MyUtility.GetBooleanImmortal(Constants.NOT_INITIAL_START)) {
            MyUtility.AddBooleanImmortal(Constants.NOT_INITIAL_START, true);
        } else {
            if (minorVersionChanged) {
                stopEveryThing = true;
                MyUtility.resetAppForMinorVersion(this);
            }
        }
        // Reached only when no check above blocked startup. Saving the installation identifier
        // then leads to configOrBranchReceived.
        if (!stopEveryThing)
            addDeviceIdentifierToInstallation();
    }

    public void checkUnderMaintenaceFlag(MPConfigurations mpConfigurations) {
        Log.i("", "the undermaintenance flag is: " + mpConfigurations.getUnderMaintenance());
        // Matching is exact and case-sensitive: "True" blocks startup behind the maintenance
        // popup, and "False" removes the popup and registers a live user. Null or any other value
        // changes nothing.
        if (mpConfigurations.getUnderMaintenance() != null && mpConfigurations.getUnderMaintenance().equals("True")) {
            stopEveryThing = true;
            AnalyticsActivity.underMaintenanceFlagOn = true;
            MyUtility.showUnderMaintenancePopup(this);
        } else if (mpConfigurations.getUnderMaintenance() != null && mpConfigurations.getUnderMaintenance().equals("False")) {
            AnalyticsActivity.underMaintenanceFlagOn = false;
            MyUtility.removeUnderMaintenancePopup();
            if (analyticsManager != null) {
                analyticsManager.sendNormalAnalytic("APP_FOREGROUND", "", new HashMap<>());
                analyticsManager.registerLiveUser();
            }
        }
    }

    private void addDeviceIdentifierToInstallation() {
        // If the installation already has an identifier, it moves on at once. Otherwise it stores
        // the OpenUDID and saves it. A failed save calls this method again, which puts the
        // identifier again and retries. A null installation finishes the activity.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null) {
            if (installation.has(Installation.deviceIdentifier)) {
                configOrBranchReceived();
            } else {
                installation.put(Installation.deviceIdentifier, OpenUDID_manager.getOpenUDID());
                installation.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null)
                            configOrBranchReceived();
                        else
                            addDeviceIdentifierToInstallation();
                    }
                });
            }
        } else {
            finish();
        }
    }

    /**
     * Required by AnalyticsLoaded, and nothing here depends on it.
     */
    @Override
    public void NewAnalyticsModuleLoaded() {
    }

    private void getBranch() {
        // The session opens only for a signed-out user or one without a professional object. For a
        // professional, receivedBranch stays false, so the screen advances only through the other
        // goToNextActivity calls.
        if (ParseUser.getCurrentUser() == null || ParseUser.getCurrentUser().getParseObject(User.professional_obj) == null) {
            Branch branch = Branch.getInstance();
            branch.initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error == null) {
                        try {
                            // getBoolean throws if the key is missing. The catch below only prints
                            // it, and execution still reaches the receivedBranch line.
                            if (referringParams.getBoolean("+clicked_branch_link")) {
                                // A non-empty GoTo value is kept in Constants.GOTO_DEEP_LINK.
                                if (referringParams.has("GoTo") && referringParams.getString("GoTo").length() > 0)
                                    Constants.GOTO_DEEP_LINK = referringParams.getString("GoTo");
                                // A first session from a clicked link registers a signup campaign
                                // for this installation. Other clicked sessions and non-link opens
                                // go through the install check instead.
                                if (referringParams.getBoolean("+is_first_session"))
                                    BranchCampaignUtils.registerSignupCampaignForInstallation(OpenUDID_manager.getOpenUDID(), referringParams);
                                else {
                                    checkIfAppInstall();
                                }
                                BranchCampaignUtils.setLastCampaign(referringParams);
                            } else {
                                checkIfAppInstall();
                            }
                            Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("BranchConfigTest", "deep link data: " + error.getMessage());
                    }
                    // Set even after a Branch error, so a failed referral session never blocks
                    // navigation.
                    receivedBranch = true;
                    configOrBranchReceived();
                }
            }, getIntent().getData(), this);
        }
    }

    private void checkIfAppInstall() {
        // Sends the install event once per install, marked by NOT_FIRST_INSTALL.
        if (!MyUtility.GetBooleanInfo(Constants.NOT_FIRST_INSTALL)) {
            AnalyticsUtils.sendMixpanelInstallation();
            MyUtility.AddBooleanInfo(Constants.NOT_FIRST_INSTALL, true);
        }
    }

    public void showNoConnectionPopup() {
        // The dialog appears only while the activity is not finishing and is between onResume and
        // onPause. Otherwise nothing is shown. It cannot be cancelled, and OK finishes the
        // activity.
        if (!isFinishing()) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setMessage(getString(R.string.no_internet));
            mBuilder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            mBuilder.setCancelable(false);
            AlertDialog dialogAlert = !isFinishing() && activityIsRunning ? mBuilder.show() : null;
            if (dialogAlert != null) {
                // Centers the message text, colors it and pads it vertically.
                TextView textView = (TextView) dialogAlert.findViewById(android.R.id.message);
                textView.setTextColor(ContextCompat.getColor(this, R.color.primary_color));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                int padding = (int) getResources().getDimension(R.dimen.major_update_text_padding);
                textView.setPadding(0, padding, 0, padding);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Whatever the grant result, analytics is recreated and the 30 s fallback navigation
            // is scheduled. Sessions restart only if activateSplashWithLanguage already ran.
            case Constants.LOCATION_PERMISSION:
                initializeDordaNor();
                if (getConfig && analyticsManager != null) {
                    analyticsManager.startAnalyticsSessions();
                    if (dordaNorObject != null)
                        updateLastLogin(dordaNorObject.getToken());
                }
                goToNextActivity(30000);
                break;
        }
    }

    @Override
    public void dataBaseLoaded(Analytics analytics, boolean b) {
        // The stored analytics object supplies the token used for the device identifier, the
        // last-login update and campaign registration. The boolean is ignored.
        this.dordaNorObject = analytics;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the activity reopens the referral session.
        getBranch();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // keeps the latest intent so its link data is read
        this.setIntent(intent);
    }

    /**
     * Called from the Branch callback and after the installation identifier is saved. For example,
     * if Branch finishes first, only receivedBranch is true and nothing happens. When
     * configurations arrive and the installation step calls this again, both flags are true and
     * navigation is scheduled in 200 ms.
     */
    public void configOrBranchReceived() {
        if (configurationsReceived && receivedBranch) {
            goToNextActivity(200);
        }
    }
}
