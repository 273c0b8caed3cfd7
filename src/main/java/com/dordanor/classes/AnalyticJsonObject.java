/*
 * Builds the analytics fields that every request shares. The constructor gets the shared Analytics
 * record through DordaNorUtils and copies its device, app and location values into analyticObject,
 * and subclasses then add their own keys.
 */
package com.dordanor.classes;

import android.content.Context;

import com.dordanor.management.DordaNorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticJsonObject {
	
	protected Context mContext;
	
	//Analytics Module
	protected Analytics analytics;
	
	/**
	 * This is created when the field is initialized, so it exists before the subclass constructors
	 * start adding keys. JSONObject.put removes a name whose value is null, so an unset value
	 * leaves its key out.
	 */
	protected JSONObject analyticObject = new JSONObject();
	
	public AnalyticJsonObject(Context context) throws JSONException{
		this.mContext = context;
		this.analytics = DordaNorUtils.getAnalyticsObject(mContext);
		
		analyticObject.put("OpenUDID", analytics.getToken());
		analyticObject.put("GUID", analytics.getGUID());
		analyticObject.put("BundleName", analytics.getBundleName());
		
		analyticObject.put("GeoLocation", analytics.getGeoLocation());
		analyticObject.put("Country", analytics.getCountry());
		
		analyticObject.put("AppVersion", analytics.getAppVersion());
		analyticObject.put("PlatformDevice", analytics.getPlatformDevice());
		
		analyticObject.put("AppLanguageId", analytics.getAppLanguageId());
		
		analyticObject.put("GeoLongitude", analytics.getGeoLongitude());
		analyticObject.put("GeoLatitude", analytics.getGeoLatitude());
	}
}
