/*
 * Builds the payload for a contact request. The base constructor fills the shared analytics keys,
 * then this constructor adds the user's input, status strings and more device values. getObject
 * returns the same JSONObject that was built here, not a copy.
 */
package com.dordanor.classes;

import android.app.Activity;

import com.google.gson.Gson;
import com.dordanor.management.DordaNorUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsObject extends AnalyticJsonObject{
	public ContactUsObject(Activity context, int AppLanguageId, String name, String email, Object Description, String PurchaseStatus, String RamStatus, String PlayStoreStatus, String Receipt, String userId, int errorCode, String errorMessage, boolean isJailbroken) throws JSONException {
		super(context);
		
		analyticObject.put("PlatformTypeId", analytics.getPlatformTypeId());
		
		// contact requests are sent without the GeoLocation field
		analyticObject.remove("GeoLocation");
		
		try {
			// A failure in either line, such as a stored minor version that is not an integer, is
			// swallowed. MajorVersion may then be present without MinorVersion, or both may be
			// missing.
			analyticObject.put("MajorVersion", context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode);
			analyticObject.put("MinorVersion", Integer.parseInt(DordaNorUtils.GetInfo(context, "old_minor_version")));
		} catch (Exception e) {}
		
		// Overwrites the AppLanguageId that the base constructor took from Analytics.
		analyticObject.put("AppLanguageId", AppLanguageId);
		analyticObject.put("Name", name);
		analyticObject.put("Email", email);
		
		Gson gson = new Gson();  
		// Gson must render Description as a JSON array, because the JSONArray constructor throws
		// JSONException for an object or scalar. For example, a List of two strings becomes a
		// two-element array.
		String descriptionJson = gson.toJson(Description);
		
		analyticObject.put("Description", new JSONArray(descriptionJson));
		
		analyticObject.put("PurchaseStatus", PurchaseStatus);
		analyticObject.put("RamStatus", RamStatus);
		analyticObject.put("PlayStoreStatus", PlayStoreStatus);
		
		analyticObject.put("Receipt", Receipt);
		analyticObject.put("UserId", userId);
		analyticObject.put("ErrorCode", errorCode);
		analyticObject.put("ErrorMessage", errorMessage);
		analyticObject.put("IsJailbroken", isJailbroken);
		
		analyticObject.put("PlatformVersion", analytics.getPlatformVersion());
		analyticObject.put("DeviceLanguage", analytics.getDeviceLanguage());
		analyticObject.put("TimeZone", analytics.getTimeZone());
		analyticObject.put("CarrierName", analytics.getCarrierName());
		analyticObject.put("ConnectionType", analytics.getConnectionType());
		analyticObject.put("TimeFormat", analytics.getTimeFormat());
	}
	
	public JSONObject getObject(){
		return analyticObject;
	}
}
