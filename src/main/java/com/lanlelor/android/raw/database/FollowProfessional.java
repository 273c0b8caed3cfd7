/*
 * Key names for the user and professional references of a follow record.
 */
package com.lanlelor.android.raw.database;

public class FollowProfessional {

    public static String user_obj = "user_obj";
    public static String professional_obj = "professional_obj";
}
