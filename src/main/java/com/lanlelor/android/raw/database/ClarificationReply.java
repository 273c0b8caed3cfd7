/*
 * Key names for clarification reply records, including references to the reply, user,
 * clarification and professional records.
 */
package com.lanlelor.android.raw.database;

public class ClarificationReply {

    public static String reply_obj = "reply_obj";
    public static String user_obj = "user_obj";
    public static String clarification_obj = "clarification_obj";
    public static String professional_obj = "professional_obj";

    public static String requestStatus = "requestStatus";
    public static String rejectText = "rejectText";
    public static String deduction = "deduction";
    public static String isArchived = "isArchived";
    /**
     * Keys for references to info reply and info request records.
     */
    public static String infoReply_obj = "infoReply_obj";
    public static String infoRequest_obj = "infoRequest_obj";

    public static String voice = "voice";
    public static String text = "text";
    public static String recordingTime = "recordingTime";
    
    
    
}
