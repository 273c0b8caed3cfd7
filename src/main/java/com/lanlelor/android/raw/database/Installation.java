/*
 * Key names for a device installation: token, channels, ids, platform version, app language,
 * device identifier and a user reference.
 */
package com.lanlelor.android.raw.database;

public class Installation {

    public static String deviceToken = "deviceToken";
    public static String channels = "channels";
    public static String installationId = "installationId";
    public static String platformVersion = "platformVersion";
    public static String appLanguage = "appLanguage";
    public static String deviceIdentifier = "deviceIdentifier";
    public static String user_obj = "user_obj";
   
}
