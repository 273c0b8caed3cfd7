/*
 * Collects device and app details into an Analytics record and hands it to the AnalyticsLoaded
 * listener held in the public loaded field. The Context constructor registers for location updates
 * from the network provider, or from GPS when network is off. getDataWithoutLocationToDataBase
 * gives a first result from the last known location, reports it with the flag false and saves it.
 * Each later fix arrives at getLocation, which refills the saved record and reports again with the
 * flag true. Country names are resolved by asynchronous geocoder tasks whose callbacks write
 * Globals.OLD_COUNTRY and the saved record, so a report carries the country cached before that
 * lookup finished.
 */
package com.dordanor.management;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.dordanor.classes.Analytics;
import com.dordanor.classes.AnalyticsLoaded;
import com.dordanor.classes.GeocoderApiCallback;
import com.dordanor.classes.GeocoderHelper;
import com.dordanor.classes.GeocoderParser;
import com.dordanor.classes.GetLocation;
import com.dordanor.classes.Globals;
import com.dordanor.classes.MpLocationListener;
import com.dordanor.classes.OpenUDID_manager;
import com.dordanor.classes.RequestLocationTask;

import java.util.TimeZone;
import java.util.concurrent.RejectedExecutionException;

public class LoadAnalyticsIntoDataBase implements MpLocationListener {

    private Context mContext;
    private LocationManager locationManager;
    private GetLocation locationLis;
    /**
     * Must be set before getDataWithoutLocationToDataBase runs or the first location update
     * arrives, since both call it without a null check. DordaNorManager sets it right after
     * construction.
     */
    public AnalyticsLoaded loaded;
    private GeocoderHelper geoCoderHelper;

    /**
     * Leaves locationManager and locationLis null. initialize sets only the context, so
     * stopLocationListener, and getDataWithoutLocationToDataBase when location permission is
     * granted, need the Context constructor instead.
     */
    public LoadAnalyticsIntoDataBase() {

    }

    public void initialize(Context context) {
        this.mContext = context;
    }

    public LoadAnalyticsIntoDataBase(Context c) {

        this.mContext = c;
        this.locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        locationLis = new GetLocation();
        locationLis.listenLocation = this;

        if (DordaNorUtils.isLocationPermissionEnabled(mContext)) {

            try {

                // Network is preferred over GPS. Network updates come at most every 60 s and 10 m,
                // GPS updates every 60 s and 1 m. requestLocationUpdates without a Looper argument
                // needs a calling thread that has one, and any exception here leaves no updates
                // registered.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER
                            , 60000L, 10.0f, locationLis);
                else
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER
                            , 60 * 1000L, 1.0f, locationLis);


            } catch (Exception ex) {

            }
        }
    }

    /**
     * Relies on OpenUDID_manager.sync having run first, as both DordaNorManager constructors do.
     */
    public String getToken() {
        Log.i("", "the openudid is: " + OpenUDID_manager.getOpenUDID());
        return OpenUDID_manager.getOpenUDID();
    }

    public String getGuid() {
        return DordaNorUtils.getAppGuid(mContext);
    }


    public String getPackage() {
        return mContext.getApplicationContext().getPackageName();
    }

    public int getPlatformTypeId() {
        return 2;
    }

    public String getAppVersion() {

        try {
            // For example, versionCode 12 and versionName "1.2.0" give "12 (1.2.0)". When the
            // package is not found, the literal string "null" is returned.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode + " (" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "null";
    }

    public String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPlatformDevice() {
        return Build.MODEL;
    }

    public String getDeviceLanguage() {
        // Uses the system locale rather than any app override, for example "en-US". A locale with
        // no country gives "en-".
        return Resources.getSystem().getConfiguration().locale.getLanguage() + "-" + Resources.getSystem().getConfiguration().locale.getCountry();
    }

    public String getTimeZone() {

        return TimeZone.getDefault().getID();
    }

    public String getCarrierName() {
        TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getNetworkOperatorName();
    }

    public String getConnectionType() {

        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Wi-Fi is checked first, so when both networks are connected the result is "WiFi".
            // Any connected mobile network is reported as "3G", and a null ConnectivityManager or
            // no connection gives "UNAVAILABLE".
            if (wifi != null && wifi.isConnected())
                return "WiFi";
            if (mobile != null && mobile.isConnected()) {
                return "3G";
            }
        }
        return "UNAVAILABLE";
    }

    public String getGeolocation() {

        return "UNDEFINED";
    }

    public int getAppLanguageId() {
        return 2;
    }

    public String getTimeFormat() {

        // Follows the user's 12/24-hour setting for this context.
        if (DateFormat.is24HourFormat(mContext))
            return "24H";

        return "12H";
    }

    @Override
    @SuppressLint("NewApi")
    public void getLocation(Location loc) {

        // Starts from the saved record, so any field not overwritten below keeps its stored value.
        Analytics an = DordaNorUtils.getAnalyticsObject(mContext);

        double latt = 0;
        double longg = 0;
        String country = null;

        try {

            longg = (loc.getLongitude());
            latt = (loc.getLatitude());

            // This is the previously cached country; the lookups started below finish later and
            // change only the saved copy and OLD_COUNTRY.
            country = an.getCountry();

            Log.i("", "the country retrieved is: cached: " + country + " new: " + loc.getLongitude() + " / " + loc.getLatitude());

            an.setGeoLatitude(latt);
            an.setGeoLongitude(longg);

            // Without a platform Geocoder, the lookup goes through GeocoderHelper with the
            // coordinates as strings and language "en". It runs only when
            // shouldNotUseOldCachedCountryName returns true; otherwise the cached country is
            // reused.
            if (!Geocoder.isPresent()) {

                if (DordaNorUtils.shouldNotUseOldCachedCountryName(mContext, loc)) {
                    geoCoderHelper = new GeocoderHelper(mContext, new GeocoderApiCallback() {

                        @Override
                        public void run(Object... params) {

                            String countryName = (String) params[0];

                            // A null or empty response leaves OLD_COUNTRY and the saved record
                            // unchanged; otherwise the parsed country code is stored in both.
                            if (countryName != null && countryName.length() > 0) {
                                GeocoderParser parser = new GeocoderParser((String) params[0]);
                                DordaNorUtils.AddInfo(mContext, Globals.OLD_COUNTRY, parser.getCountryCode());

                                Analytics an = DordaNorUtils.getAnalyticsObject(mContext);

                                an.setCountry(parser.getCountryCode());

                                DordaNorUtils.addAnalyticsObject(mContext, an);

                            }
                        }
                    });

                    geoCoderHelper.SetParams(String.valueOf(latt), String.valueOf(longg), "en");

                    // From Honeycomb on, execute() runs AsyncTasks one at a time, so the thread
                    // pool lets this lookup run alongside other tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        geoCoderHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        geoCoderHelper.execute();

                }

            } else {

                RequestLocationTask task = new RequestLocationTask(mContext, new GeocoderApiCallback() {

                    @Override
                    public void run(Object... params) {

                        DordaNorUtils.AddInfo(mContext, Globals.OLD_COUNTRY, (String) params[0]);

                        Analytics an = DordaNorUtils.getAnalyticsObject(mContext);
                        an.setCountry((String) params[0]);

                        DordaNorUtils.addAnalyticsObject(mContext, an);

                    }
                }, loc);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    try {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (RejectedExecutionException ex) {
                        // Skip the lookup for this update when the executor rejects the task
                        Log.i("", "country lookup rejected: " + ex.getMessage());
                    }
                } else {
                    task.execute();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.i("", "a crash happened: " + e.getMessage());
        }

        // The cached country and the new fix go into the record, and the coordinates are saved as
        // OLD_LONGITUDE and OLD_LATTITUDE for later calls.
        an.setCountry(country);
        an.setGeoLongitude(longg);
        DordaNorUtils.AddInfo(mContext, Globals.OLD_LONGITUDE, String.valueOf(longg));
        an.setGeoLatitude(latt);
        DordaNorUtils.AddInfo(mContext, Globals.OLD_LATTITUDE, String.valueOf(latt));

        an.setToken(getToken());
        an.setGUID(getGuid());
        an.setBundleName(getPackage());
        an.setPlatformTypeId(getPlatformTypeId());
        an.setPlatformDevice(getPlatformDevice());
        an.setPlatformVersion(getPlatformVersion());
        an.setAppVersion(getAppVersion());
        an.setGeoLocation(getGeolocation());
        an.setAppLanguageId(this.getAppLanguageId());
        an.setGeoLocation(this.getGeolocation());
        an.setDeviceLanguage(this.getDeviceLanguage());
        an.setTimeZone(this.getTimeZone());
        an.setCarrierName(this.getCarrierName());
        an.setConnectionType(this.getConnectionType());
        an.setTimeFormat(this.getTimeFormat());

        // The refreshed record goes to the listener with locationLoaded true. This method does not
        // call addAnalyticsObject, so the saved copy changes here only through the geocoder
        // callbacks.
        loaded.dataBaseLoaded(an, true);


    }

    /*
     * Called by the manager to fill the analytics object from the last known location, if any.
     */

    @SuppressLint("NewApi")
    public void getDataWithoutLocationToDataBase() {

        // Network is preferred over GPS. Without location permission, or with no last known fix,
        // loc stays null.
        Location loc = null;

        if (DordaNorUtils.isLocationPermissionEnabled(mContext)) {

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        }

        // A new record rather than the saved one, so this first report rebuilds every field.
        final Analytics an = new Analytics();

        an.setToken(getToken());
        an.setGUID(getGuid());
        an.setBundleName(getPackage());
        an.setPlatformTypeId(getPlatformTypeId());
        an.setPlatformDevice(getPlatformDevice());
        an.setPlatformVersion(getPlatformVersion());
        an.setAppVersion(getAppVersion());
        an.setGeoLocation(getGeolocation());
        an.setAppLanguageId(this.getAppLanguageId());
        an.setGeoLocation(this.getGeolocation());

        if (loc != null) {

            try {

                double longg = loc.getLongitude();

                an.setGeoLatitude(loc.getLatitude());
                an.setGeoLongitude(longg);

                // When no platform Geocoder is present, no lookup is started here and the country
                // comes only from the cache.
                if (Geocoder.isPresent()) {

                    RequestLocationTask task = new RequestLocationTask(mContext,
                            new GeocoderApiCallback() {
                                @Override
                                public void run(Object... params) {

                                    Log.i("", "the location is: " + (String) params[0]);

                                    DordaNorUtils.AddInfo(mContext, Globals.OLD_COUNTRY, (String) params[0]);

                                    Analytics an = DordaNorUtils.getAnalyticsObject(mContext);
                                    an.setCountry((String) params[0]);
                                    DordaNorUtils.addAnalyticsObject(mContext, an);

                                }
                            }, loc);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        task.execute();

                }
            } catch (IndexOutOfBoundsException e) {

            }

            // The geocoder result arrives later, so this report uses the country cached under
            // OLD_COUNTRY.
            an.setCountry(DordaNorUtils.GetInfo(mContext, Globals.OLD_COUNTRY));
        } else {
            // With no fix, the coordinates are 0.0 and the country is empty.
            an.setGeoLatitude(0.0);
            an.setGeoLongitude(0.0);
            an.setCountry("");
        }

        an.setDeviceLanguage(this.getDeviceLanguage());
        an.setTimeZone(this.getTimeZone());
        an.setCarrierName(this.getCarrierName());

        an.setConnectionType(this.getConnectionType());
        an.setTimeFormat(this.getTimeFormat());

        // send back the object to the wrapper
        loaded.dataBaseLoaded(an, false);

        // The listener gets the record before it is saved. The save then makes it the base record
        // that getLocation and the geocoder callbacks read and update.
        DordaNorUtils.addAnalyticsObject(mContext, an);
    }

    public void stopLocationListener() {
        // Removes the updates registered in the Context constructor; DordaNorManager calls this
        // when either provider is disabled.
        locationManager.removeUpdates(locationLis);
    }
}
