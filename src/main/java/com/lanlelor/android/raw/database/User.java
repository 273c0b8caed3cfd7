/*
 * Key names for user records, covering profile, contact, login and campaign keys. Each value
 * equals its constant's name, so the key used in code is the key that is stored.
 */
package com.lanlelor.android.raw.database;

public class User {

    public static String regularUserImageFile = "regularUserImageFile";
    public static String username = "username";
    public static String fullname = "fullname";
    public static String maritalStatus = "maritalStatus";
    public static String enableLogging = "enableLogging";
    public static String signupCampaign = "signupCampaign";
    public static String regularCampaign = "regularCampaign";
    
    public static String phoneNumber = "phoneNumber";
    public static String emailVerified = "emailVerified";
    /**
     * professional_obj is the key for the professional reference on a user record.
     */
    public static String professional_obj = "professional_obj";
    public static String countryCode = "countryCode";
    public static String isVIP = "isVIP";
    public static String profileComplete = "profileComplete";
    public static String age = "age";
    /**
     * The birth date again has dateOfBirth and dateOfBirthString keys, with a separate age key
     * beside them.
     */
    public static String dateOfBirth = "dateOfBirth";
    public static String sex = "sex";
    public static String address = "address";
    public static String deviceIdentifier = "deviceIdentifier";
    public static String appLanguage = "appLanguage";
    public static String userImage = "userImage";
    public static String dateOfBirthString = "dateOfBirthString";
    public static String facebookEmail = "facebookEmail";
    public static String email = "email";
    /**
     * Login keys are email, password and authData, beside facebookEmail above.
     */
    public static String password = "password";
    public static String authData = "authData";

}
