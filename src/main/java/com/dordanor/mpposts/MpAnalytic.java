/*
 * Sends one analytics event to the "RegisterAnalytics" endpoint, appended to both base URLs.
 * DordaNorObject builds the event as JSON from an in-app action, an app error and a parameters
 * string captured at construction. setUrls has to be called before sendMpAnalyticPost, otherwise
 * the task receives null URLs.
 */
package com.dordanor.mpposts;

import android.content.Context;

import com.dordanor.classes.DordaNorObject;
import com.dordanor.management.PostAnalyticTask;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class MpAnalytic {
    private Context mContext;
    private String url;
    private String fallBackServiceUrl;
    private String inAppAction;
    private String appError;
    private String parameters;

    public MpAnalytic(Context context , String inAppAction , String appError , String parameters) {
        this.mContext = context;
        this.inAppAction = inAppAction;
        this.appError = appError;
        this.parameters = parameters;
    }

    public void setUrls(String url , String fallBackServiceUrl){
        this.url = url + "RegisterAnalytics";
        this.fallBackServiceUrl = fallBackServiceUrl + "RegisterAnalytics";
    }

    public void sendMpAnalyticPost(){
        JSONObject dordaNorItem = null;
        try {
            dordaNorItem = new DordaNorObject(mContext , inAppAction , appError , parameters).getObject();
            PostAnalyticTask mpAnalytic = new PostAnalyticTask(dordaNorItem, url, fallBackServiceUrl);
            mpAnalytic.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
}
