/*
 * Static helpers for an analytics client. They read a manifest meta-data value and check screen
 * size, network state and location permission. They also keep string values in one private
 * SharedPreferences file, Analytics_Preferences. AddInfo and GetInfo are the shared store: the
 * cached-location check, per-module configurations, the stored Analytics object and the per-guid
 * clearing all go through them, with an empty string meaning "not set". The Gson helpers turn the
 * Analytics object into JSON for that store and back, and getAnalyticsProviders turns a server
 * reply into provider records.
 */
package com.dordanor.management;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.dordanor.classes.Analytics;
import com.dordanor.classes.Globals;
import com.dordanor.classes.MPConfigurations;
import com.dordanor.databases.Keys;
import com.dordanor.providers.AnalyticsProvider;
import com.lanlelor.android.utils.CheckInternetConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DordaNorUtils
{
	/// get the meta data GUID from manifest
	public static String getAppGuid(Context ctx) {
		// Returns the string under the meta-data key in the manifest's application element. It
		// returns null when the package can't be found, when the app declares no meta-data, or
		// when the key is absent.
		try
		{
			ApplicationInfo app;
			app = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);

			Bundle bundle = app.metaData;
			
			// metaData is null when the manifest declares no meta-data entries at all.
			if(bundle!= null)
			{
				return bundle.getString("com.lanlelor.android.mpguid");
			}
		}
    	catch (NameNotFoundException nfe) {
    		
    	}
		
		return null;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	//////checks if the app is running on tablet or phone by get the current value of screen
	//////layout in the resources configurations
	public static boolean isTablet(Activity mActivity) {
	    // Only the size bits of screenLayout are kept, and LARGE and XLARGE both count as a
	    // tablet. A NORMAL or SMALL layout returns false.
	    return (mActivity.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	////////////////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////////////////
	///check the status of TCP/IP connection
	public static boolean isConnectedToInternet(Context mContext)
	{
		return new CheckInternetConnection(mContext).isNetworkAvailable();
	}
	///////////////////////////////////////////////////////////////////////////////////////////
 
	public static void backupDatabase() throws IOException {
	    //Open your local db as the input stream
	    String inFileName = "/data/data/com.example.testanalytics/databases/Analytics.db";
	    File dbFile = new File(inFileName);
	    FileInputStream fis = new FileInputStream(dbFile);
 
	    // Open the empty db as the output stream
	    String outFileName = Environment.getExternalStorageDirectory()+"/database3.db";
	    OutputStream output = new FileOutputStream(outFileName);
 
	    // Transfer bytes from the input file to the output file
	    byte[] buffer = new byte[1024];
	    int length;
	    // read returns -1 at end of file, which ends the loop. Each write uses only the length
	    // actually read, so a last partial buffer adds no extra bytes.
	    while ((length = fis.read(buffer))>0){
	        output.write(buffer, 0, length);
	    }
 
	    // Close the streams
	    output.flush();
	    output.close();
	    fis.close();
	}
	
	/**
	 * Flattens a string map into JSON text, e.g. {a=1, b=2} gives {"a":"1","b":"2"}. A null map
	 * gives an empty string and an empty map gives {}.
	 */
	public static String getParameters(Map<String, String> userData) {
		
		if (userData != null) {
		    JSONObject jsonData = new JSONObject();
		    for (Map.Entry<String, String> entry : userData.entrySet()) {
		        try {
					// If a put throws, for instance because JSONObject rejects a null key, the
					// error is printed and that entry is skipped; the other entries still go into
					// the output.
					jsonData.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
		    }
		   
		    return jsonData.toString();
		}
		
		else {
			return "";
		}
	}
	
	/**
	 * Every value is written as a string into the one shared preference file. commit writes
	 * synchronously, so a GetInfo that follows sees the value.
	 */
	public static void AddInfo(Context mContext, String key, String value)
	{
		Log.i("", "the added info is: " + key + " / " + value);
		SharedPreferences mPrefs = mContext.getSharedPreferences("Analytics_Preferences", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String GetInfo(Context mContext, String Key) {

		SharedPreferences mPrefs = mContext.getSharedPreferences("Analytics_Preferences", Context.MODE_PRIVATE);
		// A missing key comes back as an empty string, never null, and callers test for "" to mean
		// unset.
		String savedInfo = mPrefs.getString(Key, "");
		
		return savedInfo;
	}
	

	
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	/////////shared preference helper methods
	public static boolean shouldNotUseOldCachedCountryName(Context mContext, Location newLocation) 
	{
		// With no cached country there is nothing to reuse, so a fresh lookup is needed.
		if(GetInfo(mContext, Globals.OLD_COUNTRY).equals(""))
		{
			return true;
		}
		Location oldLocation = new Location("network");
		// Returns early only when both cached coordinates are unset.
		if (GetInfo(mContext,Globals.OLD_LATTITUDE ).equals("") && GetInfo(mContext,Globals.OLD_LONGITUDE ).equals("")) {
			return true;
		}

		// Coordinates are stored as text and parsed back to degrees here.
		oldLocation.setLatitude(Double.parseDouble(GetInfo(mContext,Globals.OLD_LATTITUDE )));
		oldLocation.setLongitude(Double.parseDouble(GetInfo(mContext,Globals.OLD_LONGITUDE )));

		Log.i("", "the distance is: " + oldLocation.distanceTo(newLocation));
		
		// True when the new fix is more than 1000 metres from the cached one. For example, 1500 m
		// away means the cached country is not used, while 800 m means it is reused.
		return oldLocation.distanceTo(newLocation) > 1000;
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static Object fromJson(String jsonString, Class<?> myClass)
	{
		Gson gson = new Gson();
		// A new Gson is built on each call, and the caller casts the returned Object to the class
		// it passed in.
		Object object = gson.fromJson(jsonString, myClass);
		return object;
	}
	
	public static String toJson(Object object)
	{
		Gson gson = new Gson();
		String json = gson.toJson(object);
		return json;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////mp configurations methods//////////////////////////////
	public static MPConfigurations getMpConfigurationObject(Context mContext, String moduleName)
	{
		try {
			// Configurations are stored per module under CONFIGURATIONS_MODULE followed by the
			// module name. An unset key yields "", which JSONObject rejects, so the catch falls
			// through to a default MPConfigurations.
			return new MPConfigurations(new JSONObject(GetInfo(mContext,Keys.CONFIGURATIONS_MODULE + moduleName)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new MPConfigurations();
	}
	
	public static void clearMpConfigurations(Activity activity, String moduleName)
	{
		// Clearing writes an empty string rather than removing the key, so the next
		// getMpConfigurationObject returns the default object.
		DordaNorUtils.AddInfo(activity, Keys.CONFIGURATIONS_MODULE + moduleName, "");
	}
	
	/**
	 * Expects a GetAnalyticsResult array of objects, each with SecretKey, TypeKey and TypeName,
	 * and returns AnalyticsProvider records in the same order. getJSONArray throws when the key is
	 * absent, and that exception lands in the catch, so the result is null; an empty array also
	 * gives null.
	 */
	public static AnalyticsProvider[] getAnalyticsProviders(Context mContext,String jsonStr) 
	{
		try{
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("GetAnalyticsResult");

			AnalyticsProvider [] analyticsProviders = null;

			if (jsonArray != null && jsonArray.length() > 0) 
			{
				analyticsProviders = new AnalyticsProvider [jsonArray.length()];
				for(int i =0 ;i < jsonArray.length(); ++i)
				{
					AnalyticsProvider analyticsProvider = new AnalyticsProvider ();

					// Each element is re-parsed from its text. getString throws if any of the
					// three fields is missing, which discards the whole result rather than just
					// that entry.
					JSONObject MPJsonObject = new JSONObject(jsonArray.get(i).toString());

					analyticsProvider.SecretKey = MPJsonObject.getString("SecretKey");
					analyticsProvider.TypeKey = MPJsonObject.getString("TypeKey");
					analyticsProvider.TypeName = MPJsonObject.getString("TypeName");

					analyticsProviders[i] = analyticsProvider;

				}

			}

			return analyticsProviders;
		}
		catch(JSONException e){
			
			e.printStackTrace();
		}

		return null;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////

	public static void addAnalyticsObject(Context mContext, Analytics analytics)
	{
		// The whole Analytics object is stored as one JSON string under a single key and replaces
		// any earlier copy.
		AddInfo(mContext, Keys.ANALYTICS_OBJECT, toJson(analytics));
	}
	
	public static Analytics getAnalyticsObject(Context mContext)
	{
		// An unset key gives a fresh Analytics instead of null.
		if (GetInfo(mContext, Keys.ANALYTICS_OBJECT).equals(""))
		{
			return new Analytics();
		}
		
		else 
		{
			return (Analytics) fromJson(GetInfo(mContext, Keys.ANALYTICS_OBJECT), Analytics.class);
		}
	}
	
	
	/**
	 * Resets the stored minor and major version values for the guid and its module configurations,
	 * all by writing empty strings.
	 */
	public static void clearSelectedAppData(Activity activity, String guid)
	{
		DordaNorUtils.AddInfo(activity, "old_minor_version" + guid, "");
    	DordaNorUtils.AddInfo(activity, "old_major_version" + guid, "");
		DordaNorUtils.clearMpConfigurations(activity, guid);

	}
	
	public static boolean isLocationPermissionEnabled(Context context) {

	    int Coarse_Location = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
	    int Fine_Location = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

	    boolean coarse_location_Permission = Coarse_Location == PackageManager.PERMISSION_GRANTED;
	    boolean fine_location_Permission = Fine_Location == PackageManager.PERMISSION_GRANTED;

	    // Either permission on its own is enough to return true.
	    if (coarse_location_Permission || fine_location_Permission) {
	        return true;
	    }
	    return false;
	}
}
