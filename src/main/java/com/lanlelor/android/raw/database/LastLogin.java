/*
 * Key names for last-login records: location as separate latitude and longitude keys, app
 * language, a foreground counter, user information, device identifier, country code, and user and
 * professional references.
 */
package com.lanlelor.android.raw.database;

public class LastLogin {

    public static String geoLatitude = "geoLatitude";
    public static String geoLongitude = "geoLongitude";

    public static String appLanguage = "appLanguage";
    
    public static String foreground_counter = "foreground_counter";
    
    public static String userInformation = "userInformation";
    public static String deviceIdentifier = "deviceIdentifier";
    public static String countryISO = "countryISO";
    
    public static String user_obj = "user_obj";
    public static String professional_obj = "professional_obj";

}
