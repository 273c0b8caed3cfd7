package com.dordanor.classes;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of a RegisterAnalytics post: the base fields plus the event. parameters is the event
 * data already flattened to JSON text and is sent as a string.
 */
public class DordaNorObject extends AnalyticJsonObject{
	public DordaNorObject(Context context, String inAppAction, String appError, String parameters) throws JSONException {
		super(context);
		
		analyticObject.put("InAppAction", inAppAction);
		analyticObject.put("AppError", appError);
		analyticObject.put("Parameters", parameters);
	}
	
	public JSONObject getObject(){
		return analyticObject;
	}
}
