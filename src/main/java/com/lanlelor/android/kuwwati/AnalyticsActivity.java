/*
 * Links an activity's lifecycle to a DordaNor analytics manager and to Flurry sessions. It also
 * turns remote configurations into static ad-visibility flags that every instance shares. onCreate
 * builds the manager only when the network is up and applies any cached configurations.
 * onForeground and onBackground create the manager if it is still null, then start or stop
 * analytics sessions. Configurations that arrive through the listener replace the static
 * mpConfigs, and setMpConfigs derives the ad flags from their string values.
 */
package com.lanlelor.android.kuwwati;

import android.app.AlertDialog;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.dordanor.classes.Analytics;
import com.dordanor.classes.AnalyticsLoaded;
import com.dordanor.classes.LoadingConfigurations;
import com.dordanor.classes.MPConfigurations;
import com.dordanor.management.DordaNorManager;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.parse.ParseUser;

import java.util.HashMap;

public class AnalyticsActivity extends SessionActivity implements LoadingConfigurations, AnalyticsLoaded{

    /**
     * Filled by dataBaseLoaded: this field gets results whose country is null, and the
     * WithLocation field gets results that have a country.
     */
    public static Analytics dordaNorObject;
    public static Analytics dordaNorObjectWithLocation;
    protected DordaNorManager analyticsManager;
    /**
     * Static, so the maintenance state carries across activities; only checkUnderMaintenaceFlag
     * sets it, and myOnResume reads it.
     */
    public static boolean underMaintenanceFlagOn = false;
    public AlertDialog upgradePopup;
    public AlertDialog underMaintenancePopup;


    /**
     * setMpConfigs keeps at most one of these three listing flags true, and leaves all three false
     * when both timeline ad flags parse as true.
     */
    public static boolean showHideRectAndBannerInArticleListing = false;
    public static boolean showRectHideBannerInArticleListing = false;
    public static boolean showBannerHideRectInArticleListing = false;
    public static boolean hideBannerInArticleDetailes = false;

    public static MPConfigurations mpConfigs;
    protected boolean updateMinorVersionInSdk = true;
    /**
     * Set by onForeground and cleared by onPause; while it is true, onResume skips myOnResume.
     */
    protected boolean isFromBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get analytics module
        if (MyUtility.isNetworkAvailable(this)) {

            // Built only when the network is available, so the manager can stay null here;
            // onForeground and onBackground create it on demand.
            analyticsManager = new DordaNorManager(this, this, getString(R.string.app_guid));

            analyticsManager.setServiceUrls(getString(R.string.service_url), getString(R.string.fallback_service_url));
            analyticsManager.setConfigurationsListener(this);

            MPConfigurations configs = analyticsManager.getCachedConfigurations();
            // Cached configurations are applied only when the article banner flag is present;
            // setMpConfigs absorbs other missing flags.
            if (configs != null && configs.getHideArticleBannerAdFlag() != null) {
                //hold configs configs
                setMpConfigs(configs);
            }
        }
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        isFromBackground = true;

        if (analyticsManager == null) {
            analyticsManager = new DordaNorManager(this, this, getString(R.string.app_guid));
        }
        // The URLs and listener are set again on every foreground, even for a manager built in
        // onCreate, before the minor-version setting and the session start.
        analyticsManager.setServiceUrls(getString(R.string.service_url), getString(R.string.fallback_service_url));
        analyticsManager.setConfigurationsListener(this);
        analyticsManager.setupdateMinorVersion(updateMinorVersionInSdk);
        analyticsManager.startAnalyticsSessions();
    }

    @Override
    protected void onBackground() {
        super.onBackground();

        if (analyticsManager == null) {
            analyticsManager = new DordaNorManager(this, this, getString(R.string.app_guid));
            analyticsManager.setServiceUrls(getString(R.string.service_url), getString(R.string.fallback_service_url));
            analyticsManager.setConfigurationsListener(this);
        }
        // Sessions stop first, then an APP_BACKGROUND event with an empty property map is sent and
        // the live user is removed.
        analyticsManager.stopAnalyticsSessions();
        analyticsManager.sendNormalAnalytic("APP_BACKGROUND", "", new HashMap<String, String>());
        analyticsManager.removeLiveUser();

    }

    @Override
    protected void onStart() {
        super.onStart();

        setFlurryInitials();

        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void setFlurryInitials() {
        // "male" maps to 1 and "female" to 0; any other value, or no current user, makes no
        // setGender call.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getString(User.sex) != null) {
            if (ParseUser.getCurrentUser().getString(User.sex).equals("male")) {
                FlurryAgent.setGender((byte) 1);
            } else if (ParseUser.getCurrentUser().getString(User.sex).equals("female")) {
                FlurryAgent.setGender((byte) 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!this.isFromBackground){
            myOnResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isFromBackground = false;
    }

    @Override
    public void dataBaseLoaded(Analytics resultOfAnalytics, boolean saving) {
        Log.i("", "the location in profile: " + resultOfAnalytics.getCountry());
        // Both targets are static, so the most recent load of each kind replaces the earlier one.
        if (resultOfAnalytics.getCountry() != null) {
            Log.i("", "the location in profile: " + resultOfAnalytics.getGeoLatitude());
            AnalyticsActivity.dordaNorObjectWithLocation = resultOfAnalytics;
        } else {
            AnalyticsActivity.dordaNorObject = resultOfAnalytics;
        }
    }

    @Override
    public void NewAnalyticsModuleLoaded() {

    }

    @Override
    public void ConfigurationsLoaded(MPConfigurations configs, Boolean minorVersionChanged) {
        if (configs != null) {
            // Only stores the configurations; the derived ad flags are not recomputed here, and
            // minorVersionChanged is not used.
            mpConfigs = configs;
        }
    }

    protected void myOnResume(){
        if (MyUtility.majorVersionChanged) {
            MyUtility.showUpgradePopup(upgradePopup, this);
        }

        // The maintenance popup is shown or removed on each such resume to match the static flag.
        if (underMaintenanceFlagOn) {
            MyUtility.showUnderMaintenancePopup(this);
        } else {
            MyUtility.removeUnderMaintenancePopup();
        }
    }

    public static void setMpConfigs(MPConfigurations configs) {
        if (configs == null)
            return;
        try {
            // mpConfigs is assigned before parsing. If a flag string is null, the
            // NullPointerException below stops the derivation partway, and flags set before it
            // keep their new values.
            mpConfigs = configs;
            // activiting the general flag
            hideBannerInArticleDetailes = Boolean.parseBoolean(configs.getHideArticleBannerAdFlag().toLowerCase());

            // Example: banner false and rect false sets showHideRectAndBanner; banner true and
            // rect false sets showRectHideBanner; banner false and rect true sets
            // showBannerHideRect; both true leaves all three false. Any string other than "true"
            // parses as false.
            if (((!Boolean.parseBoolean(configs.getTimelineBannerAdFlag().toLowerCase())) && (!Boolean.parseBoolean(configs.getTimelineRectAdFlag().toLowerCase())))) {
                // show both flags : hide article banner
                showHideRectAndBannerInArticleListing = true;

                showRectHideBannerInArticleListing = false;
                showBannerHideRectInArticleListing = false;

            } else {
                // disable first flag : hide rect > show banner hide article
                showHideRectAndBannerInArticleListing = false;
                if (!Boolean.parseBoolean(configs.getTimelineRectAdFlag().toLowerCase())) {
                    //fires hide rect
                    showRectHideBannerInArticleListing = true;

                    showBannerHideRectInArticleListing = false;
                } else {
                    // cancles hide rect and  activate hide banner
                    showRectHideBannerInArticleListing = false;


                    // show the ad flag of banner
                    if (Boolean.parseBoolean(configs.getTimelineBannerAdFlag().toLowerCase())) {
                        showBannerHideRectInArticleListing = false;
                    } else {
                        // shown here
                        showBannerHideRectInArticleListing = true;
                    }
                }
            }
        } catch (NullPointerException e) {

        }


    }

    public void checkUnderMaintenaceFlag(MPConfigurations mpConfigs) {
        // Matching is exact and case-sensitive: only "True" or "False" changes state, and null or
        // any other string leaves the flag and popup as they are. The parameter shadows the static
        // mpConfigs.
        if (mpConfigs.getUnderMaintenance() != null && mpConfigs.getUnderMaintenance().equals("True")) {
            // activate under maintenance popup
            underMaintenanceFlagOn = true;
            MyUtility.showUnderMaintenancePopup(this);
        } else if (mpConfigs.getUnderMaintenance() != null && mpConfigs.getUnderMaintenance().equals("False")) {
            // dismiss under maintenance popup
            underMaintenanceFlagOn = false;
            MyUtility.removeUnderMaintenancePopup();
            // On leaving maintenance, this reports APP_FOREGROUND and registers the live user
            // again; both steps are skipped if the manager was never built.
            if (analyticsManager != null) {
                analyticsManager.sendNormalAnalytic("APP_FOREGROUND", "", new HashMap<String, String>());
                analyticsManager.registerLiveUser();
            }
        }
    }
}
