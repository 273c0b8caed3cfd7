package com.dordanor.classes;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of a RegisterIOSPushMadar post: the base fields plus the push key and the user id.
 */
public class MadarRegisterPushObject extends AnalyticJsonObject{
	public MadarRegisterPushObject(Context context, String mpKey, String userId) throws JSONException {
		super(context);
		
		analyticObject.put("MPKey", mpKey);
		analyticObject.put("UserId", userId);
	}
	
	public JSONObject getObject(){
		return analyticObject;
	}
}
