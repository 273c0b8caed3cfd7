/*
 * Runs a reverse-geocoding HTTP GET off the main thread. SetParams must be called before execute.
 * doInBackground puts the coordinates and language into the URL template and fetches JSON through
 * GetConfigurationsFromWCF. onPostExecute then hands the raw response text to the callback on the
 * main thread.
 */
package com.dordanor.classes;

import android.content.Context;
import android.os.AsyncTask;

import com.dordanor.management.GetConfigurationsFromWCF;

import org.json.JSONObject;

public class GeocoderHelper extends AsyncTask<Object, Integer, GeocoderResponse> {

	private String serviceBaseURL = "http://maps.googleapis.com/maps/api/geocode/json?latlng={Lat},{Long}&sensor=false&language={Lang}";
	 
    private String Lat, Long, Lang;
    private GeocoderApiCallback mCallBack;
    
    public GeocoderHelper(Context Context, GeocoderApiCallback callBack){
        this.mCallBack = callBack;
    }
    
    public void SetParams(String latitude, String longitude, String language)
    {
        Lat = latitude;
        Long = longitude;
        Lang = language;
    }

    @Override
    protected void onPostExecute(GeocoderResponse result)
    {
        if(mCallBack != null)
        mCallBack.run(result.response);
    }

    @Override
    protected GeocoderResponse doInBackground(Object... arg0)
    {
    	GeocoderResponse response = new GeocoderResponse();
        // If SetParams was not called, these fields are null and String.replace throws
        // NullPointerException.
        String url = serviceBaseURL.replace("{Lat}", Lat).replace("{Long}", Long).replace("{Lang}", Lang);
        
        GetConfigurationsFromWCF configs = new GetConfigurationsFromWCF();
        JSONObject result = configs.SendHttpGet(url);
        if(result != null)
        	response.response = result.toString();
        return response;
    }
}
