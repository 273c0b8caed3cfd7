package com.dordanor.classes;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of the RegisterLiveUser and RemoveLiveUser posts: the base fields only.
 */
public class LiveUsersObject extends AnalyticJsonObject{
	public LiveUsersObject(Context context) throws JSONException {
		super(context);
	}
	
	public JSONObject getObject(){
		return analyticObject;
	}
}
