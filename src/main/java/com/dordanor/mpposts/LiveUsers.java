/*
 * Builds a live-user JSON payload from LiveUsersObject and hands it, with two URLs, to a
 * PostAnalyticTask. The constructor flag picks the endpoint: setUrls appends "RegisterLiveUser" to
 * both base URLs when it is true and "RemoveLiveUser" when it is false. setUrls must run before
 * sendLiveUserPost, because until then both URL fields are null.
 */
package com.dordanor.mpposts;

import android.content.Context;

import com.dordanor.classes.LiveUsersObject;
import com.dordanor.management.PostAnalyticTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveUsers {
    private Context mContext;
    private String url;
    private String fallBackServiceUrl;
    private boolean registerLiveUser;

    public LiveUsers(Context context , boolean registerLiveUser) {
        this.mContext = context;
        this.registerLiveUser = registerLiveUser;
    }

    public void setUrls(String url , String fallBackServiceUrl){
        if (registerLiveUser) {
            this.url = url + "RegisterLiveUser";
            this.fallBackServiceUrl = fallBackServiceUrl + "RegisterLiveUser";
        }else{
            this.url = url + "RemoveLiveUser";
            this.fallBackServiceUrl = fallBackServiceUrl + "RemoveLiveUser";
        }
    }

    public void sendLiveUserPost(){
        JSONObject liveUsers = null;
        try {
            // If building the JSON throws a JSONException, the trace is printed and no task is
            // created or started.
            liveUsers = new LiveUsersObject(mContext).getObject();
            PostAnalyticTask mpAnalytic = new PostAnalyticTask(liveUsers, url, fallBackServiceUrl);
            mpAnalytic.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
