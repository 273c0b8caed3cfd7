/*
 * Holds the single key of access records, which is a user reference.
 */
package com.lanlelor.android.raw.database;

public class StripeAccess {

    public static String user_obj = "user_obj";
    
}
