/*
 * Reverse-geocodes one Location on a background thread into the country code of the first matching
 * address, then hands that code to the callback on the UI thread. Any failure, including an empty
 * address list, gives an empty string instead.
 */
package com.dordanor.classes;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

public class RequestLocationTask extends AsyncTask<Object, Integer, String> {

    private GeocoderApiCallback mCallBack;
    private Geocoder geocoder;
    private Location loc;

    public RequestLocationTask(Context context, GeocoderApiCallback call_back, Location loc) {
        mCallBack = call_back;
        geocoder = new Geocoder(context);
        this.loc = loc;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null callback is allowed, and the result is then dropped.
        if (mCallBack != null) {
            mCallBack.run(result);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        String countryCode = "";
        try {
            // Asks for at most one result; if the list comes back empty, get(0) throws and the
            // catch below leaves countryCode as the empty string.
            List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            countryCode = addresses.get(0).getCountryCode();
            Log.i("", "the location is here: " + loc.getLatitude() + " / " + loc.getLongitude() + " / " + countryCode);
        } catch (Exception e) {
            Log.i("", "the location is here: " + e.getMessage());
        }
        return countryCode;
    }
}
