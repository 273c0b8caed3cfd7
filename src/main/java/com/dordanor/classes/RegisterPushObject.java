package com.dordanor.classes;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of a RegisterIOSPushDetails post: the base fields plus the push key.
 */
public class RegisterPushObject extends AnalyticJsonObject{
	public RegisterPushObject(Context context, String mpKey) throws JSONException {
		super(context);
		
		analyticObject.put("MPKey", mpKey);
	}
	
	public JSONObject getObject(){
		return analyticObject;
	}
}
