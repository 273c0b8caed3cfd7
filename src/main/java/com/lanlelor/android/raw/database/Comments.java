/*
 * Key names for comment entries: the author's full name, user and professional references, the
 * message and the app language.
 */
package com.lanlelor.android.raw.database;

public class Comments {

    public static String fullName = "fullName";
    public static String user_obj = "user_obj";
    public static String professional_obj = "professional_obj";
    public static String message = "message";
    public static String appLanguage = "appLanguage";

}
