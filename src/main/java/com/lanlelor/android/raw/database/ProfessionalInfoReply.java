/*
 * Key names for professional info replies: user, professional, request and reply references,
 * isArchived, and content as voice or text with a recordingTime.
 */
package com.lanlelor.android.raw.database;

public class ProfessionalInfoReply {

    public static String user_obj = "user_obj";
    public static String professional_obj = "professional_obj";
    public static String professionalInfoRequest_obj = "professionalInfoRequest_obj";
    public static String reply_obj = "reply_obj";
   
    public static String isArchived = "isArchived";
    public static String voice = "voice";
    public static String text = "text";
    public static String recordingTime = "recordingTime";
    
}
