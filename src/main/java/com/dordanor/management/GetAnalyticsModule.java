/*
 * Fetches the analytics module JSON in the background, trying the primary service URL and then the
 * fallback, stores any result under Keys.ANALYTICS_MODULE, and then notifies the
 * LoadingConfigurations listener on the UI thread. setServiceUrls must be called before execute,
 * since doInBackground reads the URL array it fills.
 */
package com.dordanor.management;

import android.content.Context;
import android.os.AsyncTask;

import com.dordanor.classes.LoadingConfigurations;
import com.dordanor.databases.Keys;

import org.json.JSONObject;
import org.apache.http.HttpStatus;

public class GetAnalyticsModule extends AsyncTask<Void, Void, Void>{
    private Context mContext;
    private String serviceUrl = "";
    private String fallBackServiceUrl = "";
    private LoadingConfigurations configurationsLoaded;
    private GetConfigurationsFromWCF getAnalyticsModule;

    private String[] analyticsUrls;
    public GetAnalyticsModule(Context mContext,LoadingConfigurations configurationsLoaded) {
        this.mContext = mContext;
        analyticsUrls = new String[2];
        this.configurationsLoaded = configurationsLoaded;
        getAnalyticsModule = new GetConfigurationsFromWCF();
    }

    public void setServiceUrls(String serviceUrl,String fallBackServiceUrl)
    {
        //[0] is the service url
        analyticsUrls[0] = serviceUrl+"GetAnalytics/"+ DordaNorUtils.getAppGuid(mContext)+"!!2";
        //[1] is the fall back service url
        analyticsUrls[1] = fallBackServiceUrl+"GetAnalytics/"+ DordaNorUtils.getAppGuid(mContext)+"!!2";
    }

    @Override
    protected Void doInBackground(Void... voids) {

       JSONObject res = getAnalyticsModule.SendHttpGet(analyticsUrls[0]);
       // Any status other than 200, including 0 when the first request got no response at all,
       // triggers the fallback; the fallback's JSON then replaces the first result, even when it
       // is null.
       if( getAnalyticsModule.checkStatusCode()!=HttpStatus.SC_OK)
       {
           res = getAnalyticsModule.SendHttpGet(analyticsUrls[1]);
       }
       if(res!=null)
        {
            DordaNorUtils.AddInfo(mContext, Keys.ANALYTICS_MODULE,res.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener is called whether or not anything was stored.
        configurationsLoaded.NewAnalyticsModuleLoaded();
    }
}
