/*
 * Reports a view of one item by building a SocializeViewItem JSON object and posting it to the
 * "SocializeViewItem" endpoint under both base URLs. The item is described by a language id, item
 * type, reference id and description, all fixed at construction. setUrls must run before
 * sendMpAnalyticPost, which posts this view payload.
 */
package com.dordanor.mpposts;

import android.content.Context;

import com.dordanor.classes.SocializeViewItem;
import com.dordanor.management.PostAnalyticTask;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocializeViewPost {
    private Context mContext;
    private String url;
    private String fallBackServiceUrl;
    private String itemType;
    private String refId;
    private String description;
    private int appLanguageId;

    public SocializeViewPost(Context context, int appLanguageId , String itemType, String refId, String description) {
        this.mContext = context;
        this.itemType = itemType;
        this.refId = refId;
        this.description = description;
        this.appLanguageId = appLanguageId;
    }

    public void setUrls(String url , String fallBackServiceUrl){
        this.url = url + "SocializeViewItem";
        this.fallBackServiceUrl = fallBackServiceUrl + "SocializeViewItem";
    }

    public void sendMpAnalyticPost(){
        JSONObject socializeViewItem = null;
        try {
            // Here appLanguageId is passed second, right after the context, while the constructor
            // receives it in the same place but stores it last.
            socializeViewItem = new SocializeViewItem(mContext , appLanguageId , itemType, refId, description).getObject();
            PostAnalyticTask mpAnalytic = new PostAnalyticTask(socializeViewItem, url, fallBackServiceUrl);
            mpAnalytic.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
}
