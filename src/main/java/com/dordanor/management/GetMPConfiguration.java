/*
 * Downloads the app configuration JSON for one app guid, stores it under a key suffixed with
 * storageKey, and works out whether its minor version has risen since the last stored one.
 * doInBackground fetches from the primary URL, falls back to the second on a non-200 status, saves
 * the raw JSON, compares versions and records the new minor and major versions. onPostExecute then
 * passes the configuration object and the minorVersionChanged flag to the LoadingConfigurations
 * listener. setServiceUrls must be called before execute.
 */
package com.dordanor.management;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dordanor.classes.LoadingConfigurations;
import com.dordanor.classes.MPConfigurations;
import com.dordanor.databases.Keys;
import com.dordanor.providers.FlurryAgentHandler;

import org.json.JSONObject;
import org.apache.http.HttpStatus;

public class GetMPConfiguration extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private boolean updateMinorVersion;
    private LoadingConfigurations configurationsLoaded;
    /**
     * Set only in doInBackground and read in onPostExecute, so it stays false whenever no
     * response, no configuration object or no higher version is found.
     */
    private boolean minorVersionChanged;
    /**
     * Decides whether a run with no stored minor version counts as a change; it is true unless
     * enableMinorVersionForFirstRun turns it off.
     */
    private boolean doMinorVersionForFirstRun;
    private String[] configUrls;
    private GetConfigurationsFromWCF getAppInfo;
    private String appGuid;
    private String storageKey;


    public GetMPConfiguration(Context mContext, LoadingConfigurations configurationsLoaded, boolean updateMinorVersion,String guid,String key) {
        doMinorVersionForFirstRun = true;
        this.mContext = mContext;
        this.updateMinorVersion = updateMinorVersion;
        this.minorVersionChanged = false;
        configUrls = new String[2];
        getAppInfo = new GetConfigurationsFromWCF();
        this.configurationsLoaded = configurationsLoaded;
        appGuid = guid;
        this.storageKey = key;
    }



    public void setServiceUrls(String serviceUrl, String fallBackServiceUrl) {
        //[0] is the service url
        configUrls[0] = serviceUrl + "GetConfig/" + appGuid + "!!2";
        //[1] is the fall back url used if the first connect couldn't connect to the server
        configUrls[1] = fallBackServiceUrl + "GetConfig/" + appGuid + "!!2";
    }

    public void enableMinorVersionForFirstRun(boolean val) {
        doMinorVersionForFirstRun = val;
    }


    @Override
    protected Void doInBackground(Void... voids) {

        // Without a connection nothing is fetched or stored, and onPostExecute still calls the
        // listener with getMpConfigurationObject for this key and a false flag.
        if (DordaNorUtils.isConnectedToInternet(mContext)) {
            JSONObject res = getAppInfo.SendHttpGet(configUrls[0]);
            if (getAppInfo.checkStatusCode() != HttpStatus.SC_OK) {
                res = getAppInfo.SendHttpGet(configUrls[1]);
            }

            if (res != null) {
                // The raw JSON is saved before getMpConfigurationObject is asked for the object
                // under the same storageKey.
                DordaNorUtils.AddInfo(mContext, Keys.CONFIGURATIONS_MODULE + storageKey, res.toString());

                MPConfigurations mpConfNew = DordaNorUtils.getMpConfigurationObject(mContext, storageKey);
                if (mpConfNew != null) {


                    /**
                     * we will compare the new minor version with the saved old minor version
                     * in order to analyse if there are  updated minor version changes
                     * for the flags fetch
                     */

                    if (DordaNorUtils.GetInfo(mContext, "old_minor_version" + storageKey).equals("")) {
                        if (doMinorVersionForFirstRun)
                            this.minorVersionChanged = true;
                    } else {
                        Log.i("", "the analytics sdk minor version: " + DordaNorUtils.GetInfo(mContext, "old_minor_version" + storageKey) + " from server is: " + mpConfNew.getMinorVersion());
                        if (mpConfNew.getMinorVersion() != null) {
                            try {
                                // The versions are compared as integers, not strings: a stored "9"
                                // against a server "10" counts as a rise, which a text comparison
                                // would miss, while equal values leave the flag false.
                                if (Integer.parseInt(DordaNorUtils.GetInfo(mContext, "old_minor_version" + storageKey)) < Integer.parseInt(mpConfNew.getMinorVersion()))
                                {
                                    this.minorVersionChanged = true;
                                }
                            }
                            //if there is an error parsing the number from the sever we should send a flurry alert for this.
                            catch (NumberFormatException ex)
                            {
                                // A non-numeric stored or server value counts as no change and is
                                // reported as a Flurry event.
                                this.minorVersionChanged = false;
                                FlurryAgentHandler flurry= new FlurryAgentHandler();
                                flurry.sendRawPost("Number Exception", "It is blowing but handled now");
                            }
                        }
                    }

                }
                /**
                 * if we are default for minor version update we must upate the old value
                 */
                if (updateMinorVersion) {
                    // When updateMinorVersion is false the old minor version is left as it is, so
                    // the same rise is found again on the next run; the major version is
                    // overwritten whenever a response arrived.
                    DordaNorUtils.AddInfo(mContext, "old_minor_version" + storageKey
                            , mpConfNew.getMinorVersion());

                }
                DordaNorUtils.AddInfo(mContext, "old_major_version" + storageKey
                        , mpConfNew.getMajorVersion());
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        configurationsLoaded.ConfigurationsLoaded(DordaNorUtils.getMpConfigurationObject(mContext, storageKey), minorVersionChanged);
    }
}
