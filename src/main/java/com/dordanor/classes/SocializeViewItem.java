/*
 * Adds four item fields to the JSON that the superclass constructor fills in, then hands back that
 * same object for the post.
 */
package com.dordanor.classes;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of a SocializeViewItem post: the base fields plus the viewed item.
 */
public class SocializeViewItem extends AnalyticJsonObject{
	public SocializeViewItem(Context context, int AppLanguageId, String itemType, String refId, String description) throws JSONException {
		super(context);
		
		analyticObject.put("AppLanguageId", AppLanguageId);
		// A null itemType, refId or description leaves its key out, because org.json's put removes
		// the name when the value is null.
		analyticObject.put("ItemType", itemType);
		analyticObject.put("RefId", refId);
		analyticObject.put("Description", description);
	}
	
	public JSONObject getObject(){
		return analyticObject;
	}
}
