/*
 * Posts push details to the "RegisterIOSPushDetails" endpoint, which setUrls appends to both base
 * URLs. RegisterPushObject builds the details from the context and an mpKey. Set the URLs first,
 * then call sendRegisterPushPost; a JSONException while building the payload is printed and
 * nothing is sent.
 */
package com.dordanor.mpposts;

import android.content.Context;

import com.dordanor.classes.RegisterPushObject;
import com.dordanor.management.PostAnalyticTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPush {
    private Context mContext;
    private String url;
    private String fallBackServiceUrl;

    public RegisterPush(Context context){
        this.mContext = context;
    }

    public void setUrls(String url , String fallBackServiceUrl){
        this.url = url + "RegisterIOSPushDetails";
        this.fallBackServiceUrl = fallBackServiceUrl + "RegisterIOSPushDetails";
    }

    public void sendRegisterPushPost(String mpKey){
        JSONObject registerPushDetails = null;
        try {
            registerPushDetails = new RegisterPushObject(mContext , mpKey).getObject();
            PostAnalyticTask registerPush = new PostAnalyticTask(registerPushDetails, url, fallBackServiceUrl);
            registerPush.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
