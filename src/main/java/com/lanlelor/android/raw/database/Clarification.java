/*
 * Key names for clarification records. Each constant's value is spelled exactly like its name, so
 * renaming a constant in Java leaves the stored key string unchanged.
 */
package com.lanlelor.android.raw.database;

public class Clarification {

    /**
     * Keys ending in _obj name fields that point at other records, here the reply and the
     * professional.
     */
    public static String reply_obj = "reply_obj";
    public static String professional_obj = "professional_obj";

    public static String requestStatus = "requestStatus";
    public static String rejectText = "rejectText";
    public static String deduction = "deduction";
    public static String isArchived = "isArchived";
    public static String hasComment = "hasComment";
    public static String isRated = "isRated";
    public static String clarificationReply_obj = "clarificationReply_obj";
    public static String request_obj = "request_obj";
    public static String previousProfessionalRequest = "previousProfessionalRequest";
    
    
    /**
     * Request content and answer content each have their own text key and voice key.
     */
    public static String requestText = "requestText";
    public static String requestVoice = "requestVoice";
    public static String text = "text";
    public static String voice = "voice";
    
    public static String professionalInfoReply_obj = "professionalInfoReply_obj";
}
