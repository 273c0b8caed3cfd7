/*
 * Key names for professional clarification replies. They hold references to the reply, user,
 * professional, professional clarification, info reply and info request, content as voice or text
 * with a recordingTime, and isArchived.
 */
package com.lanlelor.android.raw.database;

public class ProfessionalClarificationReply {

    public static String reply_obj = "reply_obj";
    public static String user_obj = "user_obj";
    public static String professional_obj = "professional_obj";
    public static String professionalClarification_obj = "professionalClarification_obj";
    public static String professionalInfoReply_obj = "professionalInfoReply_obj";
    public static String professionalInfoRequest_obj = "professionalInfoRequest_obj";
    public static String voice = "voice";
    public static String text = "text";
    

    public static String isArchived = "isArchived";
    public static String recordingTime = "recordingTime";
    
    
    
}
