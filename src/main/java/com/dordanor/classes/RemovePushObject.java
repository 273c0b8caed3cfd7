package com.dordanor.classes;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of a RemoveIOSPush post: the base fields plus the push key to remove.
 */
public class RemovePushObject extends AnalyticJsonObject{
	public RemovePushObject(Context context, String mpKey) throws JSONException {
		super(context);
		
		analyticObject.put("MPKey", mpKey);
	}
	
	public JSONObject getObject(){
		return analyticObject;
	}
}
