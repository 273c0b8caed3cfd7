package com.lanlelor.android.raw.database;

/**
 * user_obj holds the user's objectId as a string, not a pointer.
 */
public class UserToPhoneGuid {

    public static String user_obj = "user_obj";
}
