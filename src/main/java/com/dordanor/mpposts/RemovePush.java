/*
 * Posts a RemovePushObject payload for the given mpKey to the "RemoveIOSPush" endpoint under both
 * base URLs. setUrls must come before sendRemovePushPost, because the send passes url and
 * fallBackServiceUrl as they stand.
 */
package com.dordanor.mpposts;

import android.content.Context;

import com.dordanor.classes.RemovePushObject;
import com.dordanor.management.PostAnalyticTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RemovePush {
    private Context mContext;
    private String url;
    private String fallBackServiceUrl;

    public RemovePush(Context context){
        this.mContext = context;
    }

    public void setUrls(String url , String fallBackServiceUrl){
        this.url = url + "RemoveIOSPush";
        this.fallBackServiceUrl = fallBackServiceUrl + "RemoveIOSPush";
    }

    public void sendRemovePushPost(String mpKey){
        JSONObject removePushDetails = null;
        try {
            // On a JSONException no task is created and only the trace is printed.
            removePushDetails = new RemovePushObject(mContext , mpKey).getObject();
            PostAnalyticTask removePush = new PostAnalyticTask(removePushDetails , url, fallBackServiceUrl);
            removePush.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
