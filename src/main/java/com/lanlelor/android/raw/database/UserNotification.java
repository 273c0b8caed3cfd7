/*
 * Key names for user notifications: references to each request, reply and clarification record
 * type, plus message, level, type, amount, presentation and language keys. Each value equals its
 * constant's name.
 */
package com.lanlelor.android.raw.database;

public class UserNotification {

    /**
     * Ten reference keys cover the user, request, reply, clarification, clarification reply,
     * professional, and the four professional request and reply types.
     */
    public static String user_obj = "user_obj";
    public static String request_obj = "request_obj";
    public static String reply_obj = "reply_obj";
    public static String clarification_obj = "clarification_obj";
    public static String clarificationReply_obj = "clarificationReply_obj";
    public static String professional_obj = "professional_obj";
    public static String professionalClarification_obj = "professionalClarification_obj";
    public static String professionalInfoRequest_obj = "professionalInfoRequest_obj";
    public static String professionalInfoReply_obj = "professionalInfoReply_obj";
    public static String professionalClarificationReply_obj = "professionalClarificationReply_obj";


    public static String message = "message";
    public static String messageLevel = "messageLevel";
    /**
     * The messageLevel and notificationType keys share their names, apart from the first letter,
     * with the MessageLevel and NotificationType tables.
     */
    public static String notificationType = "notificationType";
    /**
     * The offset, delta, amount and deduction keys also appear in InfoRequest with the same
     * strings.
     */
    public static String offset = "offset";
    public static String delta = "delta";
    public static String canDelete = "canDelete";
    public static String goToStore = "goToStore";
    public static String amount = "amount";
    public static String deduction = "deduction";
    public static String title = "title";
    public static String hasDeduction = "hasDeduction";
    public static String longDescription = "longDescription";
    public static String hasCampaign = "hasCampaign";
    public static String hasFeedback = "hasFeedback";
    public static String isURL = "isURL";
    
    public static String appLanguage = "appLanguage";


}
