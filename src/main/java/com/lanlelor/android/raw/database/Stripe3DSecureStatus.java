package com.lanlelor.android.raw.database;

/**
 * Keys of the row saved for each 3-D Secure check of a card source.
 */
public class Stripe3DSecureStatus {

    public static String status = "status";
    public static String user_obj = "user_obj";
    public static String appLanguage = "appLanguage";
    public static String deviceIdentifier = "deviceIdentifier";
    public static String deviceType = "deviceType";
}
