/*
 * Key names for poll responses: a user reference, response data, a URL and afterSave.
 */
package com.lanlelor.android.raw.database;

public class PollResponse {

    
    public static String user_obj = "user_obj";
    public static String responseData = "responseData";
    public static String URL = "URL";
    public static String afterSave = "afterSave";

}
