/*
 * Key names for a comment: reply and professional references plus the message text.
 */
package com.lanlelor.android.raw.database;

public class Comment {

    public static String reply_obj = "reply_obj";
    public static String professional_obj = "professional_obj";
    public static String message = "message";
}
