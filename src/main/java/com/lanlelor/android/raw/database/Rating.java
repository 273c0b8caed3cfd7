/*
 * Key names for a rating: reply, user and professional references plus the rating value.
 */
package com.lanlelor.android.raw.database;

public class Rating {

    public static String reply_obj = "reply_obj";
    public static String user_obj = "user_obj";
    public static String professional_obj = "professional_obj";
    public static String rating = "rating";
}
