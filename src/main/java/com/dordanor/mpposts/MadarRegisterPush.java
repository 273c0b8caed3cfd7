/*
 * Posts a push-registration payload to the "RegisterIOSPushMadar" endpoint under both base URLs.
 * MadarRegisterPushObject builds the payload from the context, mpKey and userId. Call setUrls
 * first, since sendRegisterPushPost passes the URL fields as they are, which is null before that.
 */
package com.dordanor.mpposts;

import android.content.Context;

import com.dordanor.classes.MadarRegisterPushObject;
import com.dordanor.management.PostAnalyticTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MadarRegisterPush {
    private Context mContext;
    private String url;
    private String fallBackServiceUrl;

    public MadarRegisterPush(Context context){
        this.mContext = context;
    }

    public void setUrls(String url , String fallBackServiceUrl){
        this.url = url + "RegisterIOSPushMadar";
        this.fallBackServiceUrl = fallBackServiceUrl + "RegisterIOSPushMadar";
    }

    public void sendRegisterPushPost(String mpKey , String userId){
        JSONObject registerPushDetails = null;
        try {
            // A JSONException here is printed and nothing is sent.
            registerPushDetails = new MadarRegisterPushObject(mContext , mpKey , userId).getObject();
            PostAnalyticTask registerPush = new PostAnalyticTask(registerPushDetails, url, fallBackServiceUrl);
            registerPush.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
