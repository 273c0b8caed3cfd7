/*
 * Builds and reports a device analytics record, sends analytics and push posts, and runs the
 * configuration and session flow. Constructing the manager syncs the device identifier and creates
 * a LoadAnalyticsIntoDataBase loader. The loader reports back through dataBaseLoaded, which passes
 * results on to the registered AnalyticsLoaded listener. Each post method builds a fresh request
 * object, gives it the current service URLs and sends it. startAnalyticsSessions fetches the
 * configuration with this manager as the callback: ConfigurationsLoaded either fetches a new
 * analytics module, which then arrives at NewAnalyticsModuleLoaded, or starts provider sessions at
 * once. URLs, storage key and minor-version flag are read at call time, so their setters must run
 * before the calls that use them.
 */
package com.dordanor.management;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.dordanor.classes.Analytics;
import com.dordanor.classes.AnalyticsLoaded;
import com.dordanor.classes.LoadingConfigurations;
import com.dordanor.classes.MPConfigurations;
import com.dordanor.classes.OpenUDID_manager;
import com.dordanor.databases.Keys;
import com.dordanor.mpposts.LiveUsers;
import com.dordanor.mpposts.MadarRegisterPush;
import com.dordanor.mpposts.RegisterPush;
import com.dordanor.mpposts.RemovePush;
import com.dordanor.mpposts.SocializeViewPost;

import java.util.Map;

public class DordaNorManager implements AnalyticsLoaded, LoadingConfigurations {

    private LocationManager locMan;
    private Context mContext;
    private String serviceUrl;
    private String fallBackServiceUrl;
    private LoadAnalyticsIntoDataBase loadAnalyticsIntoDatabase;
    private String applicationGuid;
    private String storageKey;
    /**
     * Defaults to true and is only read when startAnalyticsSessions builds the GetMPConfiguration
     * request.
     */
    private boolean updateMinorVersion = true;

    private AnalyticsLoaded analyticsLoaded;
    private LoadingConfigurations loadingConfigurations;


    /**
     * OpenUDID is synced before getDordaNor because the initial load reads the token from it.
     * No listener is set yet, so the first load result is not passed on.
     */
    public DordaNorManager(Context context) {
        this.mContext = context;
        OpenUDID_manager.sync(mContext);
        locMan = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        getDordaNor();
    }

    public DordaNorManager(Context context, AnalyticsLoaded loaded, String guid) {
        this.mContext = context;
        OpenUDID_manager.sync(mContext);
        locMan = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Assigned before getDordaNor so the synchronous initial load reaches this listener.
        // applicationGuid is not used by that load.
        this.analyticsLoaded = loaded;
        getDordaNor();
        this.applicationGuid = guid;
    }

    /**
     * Used to set the service URLs for this data manager
     *
     * @param serviceUrl
     * @param fallBackServiceUrl
     */
    public void setServiceUrls(String serviceUrl, String fallBackServiceUrl) {
        this.serviceUrl = serviceUrl;
        this.fallBackServiceUrl = fallBackServiceUrl;
    }

    /**
     * Used to set the storage key value to store app configurations
     *
     * @param storageKey
     */
    public void setStorageKey(String storageKey) {
        this.storageKey = storageKey;
    }

    /**
     * Whether to update minor versions of the Analytics module or not
     *
     * @param updateMinorVersion
     */
    public void setupdateMinorVersion(boolean updateMinorVersion) {
        this.updateMinorVersion = updateMinorVersion;
    }

    /**
     * Replaces any earlier loader. The loaded field is set before the initial load so that its
     * result, and the results of later location updates, come back to dataBaseLoaded.
     */
    private void getDordaNor() {
        loadAnalyticsIntoDatabase = new LoadAnalyticsIntoDataBase(mContext);
        loadAnalyticsIntoDatabase.loaded = this;
        loadAnalyticsIntoDatabase.getDataWithoutLocationToDataBase();

        // stop location updates unless both network and GPS providers are enabled
        if (!locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || !locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            loadAnalyticsIntoDatabase.stopLocationListener();
        }
    }

    /**
     * Replaces the previous listener; null stops forwarding. Only callbacks that arrive after this
     * call reach the new listener.
     */
    public void setConfigurationsListener(LoadingConfigurations configuationsListener) {

        loadingConfigurations = configuationsListener;
    }

    /**
     * With the one-argument constructor, the initial load has already been reported by now and
     * dropped, so only later location-driven results reach a listener set here.
     */
    public void setAnalyticsLoadListener(AnalyticsLoaded analyticsloadListener) {

        analyticsLoaded = analyticsloadListener;
    }

    @Override
    public void dataBaseLoaded(Analytics analytic, boolean locationLoaded) {

        // With no listener set, the loaded record is not passed on anywhere.
        if (analyticsLoaded != null) {
            analyticsLoaded.dataBaseLoaded(analytic, locationLoaded);
            Log.i("", "this function is called; ");
        }
    }

    /**
     * Each call builds a new post with whatever setServiceUrls last stored; both URLs are null
     * until that setter has been called.
     */
    public void sendSocializeViewItemCount(int viewType, String socialViewId, String item, String Link) {

        SocializeViewPost socializepost = new SocializeViewPost(mContext, viewType, socialViewId, item, Link);
        socializepost.setUrls(serviceUrl, fallBackServiceUrl);
        socializepost.sendMpAnalyticPost();
    }

    public void registerLiveUser() {

        LiveUsers liveUser = new LiveUsers(mContext, true);
        liveUser.setUrls(serviceUrl, fallBackServiceUrl);
        liveUser.sendLiveUserPost();
    }

    public void removeLiveUser() {

        LiveUsers liveUser = new LiveUsers(mContext, false);
        liveUser.setUrls(serviceUrl, fallBackServiceUrl);
        liveUser.sendLiveUserPost();
    }

    public void registerMadarPush(String appServerId, String regId) {

        MadarRegisterPush madarRegisterPush = new MadarRegisterPush(mContext);
        madarRegisterPush.setUrls(serviceUrl, fallBackServiceUrl);
        madarRegisterPush.sendRegisterPushPost(appServerId, regId);
    }

    public void registerPush(String gcmId) {

        RegisterPush register = new RegisterPush(mContext);
        register.setUrls(serviceUrl, fallBackServiceUrl);
        register.sendRegisterPushPost(gcmId);
    }

    public void removePush(String appServerId) {

        RemovePush removePush = new RemovePush(mContext);
        removePush.setUrls(serviceUrl, fallBackServiceUrl);
        removePush.sendRemovePushPost(appServerId);
    }

    public void sendNormalAnalytic(String eventType, String eventSubType, Map<String, String> eventMetaData) {

        // The provider list comes from the analytics module info stored under
        // Keys.ANALYTICS_MODULE, and the metadata map is converted by getParameters before the
        // post is built.
        PostAnalyticManager analyticPost = new PostAnalyticManager(mContext,
                DordaNorUtils.getAnalyticsProviders(mContext, DordaNorUtils.GetInfo(mContext, Keys.ANALYTICS_MODULE)),
                eventType, eventSubType, DordaNorUtils.getParameters(eventMetaData));

        analyticPost.setServiceUrls(serviceUrl, fallBackServiceUrl);

        analyticPost.getProviderId();
    }

    public void startAnalyticsSessions() {

        // Passes this manager as the callback so the result arrives at ConfigurationsLoaded.
        // applicationGuid, storageKey and updateMinorVersion are read as they stand now.
        GetMPConfiguration mpConfigurations = new GetMPConfiguration(mContext, this, updateMinorVersion, applicationGuid, storageKey);
        mpConfigurations.setServiceUrls(serviceUrl, fallBackServiceUrl);
        mpConfigurations.execute();
    }

    private void start() {

        // Constructing the object is the whole action; the instance is not kept. The provider list
        // is read again on each call.
        new StartSessionForAnalyticProviders(mContext,
                DordaNorUtils.getAnalyticsProviders(mContext, DordaNorUtils.GetInfo(mContext, Keys.ANALYTICS_MODULE)));
    }

    public void stopAnalyticsSessions() {

        new EndSessionForAnalyticProviders(mContext,
                DordaNorUtils.getAnalyticsProviders(mContext, DordaNorUtils.GetInfo(mContext, Keys.ANALYTICS_MODULE)));
    }

    public MPConfigurations getCachedConfigurations() {

        // Reads the configuration saved under storageKey, so it depends on setStorageKey having
        // been called first.
        return DordaNorUtils.getMpConfigurationObject(mContext, storageKey);
    }

    /* LoadingConfigurations Interface */

    @Override
    public void NewAnalyticsModuleLoaded() {

        // Sessions start before the listener is told, so the listener sees the new module only
        // after its providers have been started.
        start();

        if (loadingConfigurations != null) {
            loadingConfigurations.NewAnalyticsModuleLoaded();
        }
    }

    @Override
    public void ConfigurationsLoaded(MPConfigurations configurations, Boolean minorVersionChanged) {

        // When the minor version changed the module is fetched first, and sessions start from
        // NewAnalyticsModuleLoaded instead of here.
        if (minorVersionChanged) {

            GetAnalyticsModule getAnalyticsModule = new GetAnalyticsModule(mContext, this);
            getAnalyticsModule.setServiceUrls(serviceUrl, fallBackServiceUrl);
            getAnalyticsModule.execute();

        } else {

            start();
        }

        // The listener is told in both branches, and immediately, so when the minor version
        // changed it hears of the configuration before the module fetch finishes.
        if (loadingConfigurations != null) {
            loadingConfigurations.ConfigurationsLoaded(configurations, minorVersionChanged);
        }
    }
}
