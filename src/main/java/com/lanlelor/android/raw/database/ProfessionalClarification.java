/*
 * Key names for professional clarification records. They hold references to the user,
 * professional, clarification, professional info request, info reply and clarification reply, and
 * the previous request, plus status, type, priority, blocking and rate keys.
 */
package com.lanlelor.android.raw.database;

public class ProfessionalClarification {

    public static String user_obj = "user_obj";
    public static String professional_obj = "professional_obj";
    public static String clarification_obj = "clarification_obj";
    public static String professionalInfoRequest_obj = "professionalInfoRequest_obj";
    public static String professionalInfoReply_obj = "professionalInfoReply_obj";
    public static String professionalClarificationReply_obj = "professionalClarificationReply_obj";
    public static String previousProfessionalRequest = "previousProfessionalRequest";

    public static String requestStatus = "requestStatus";
    public static String rejectText = "rejectText";
    /**
     * proStatusAtTime, isPriority and isBlocking also appear in ProfessionalInfoRequest, as do
     * requestStatus, requestType and actualRate, all with the same strings.
     */
    public static String proStatusAtTime = "proStatusAtTime";
    public static String isArchived = "isArchived";
    public static String fullName = "fullName";
    public static String requestType = "requestType";
    public static String isPriority = "isPriority";
    public static String isBlocking = "isBlocking";

    public static String requestText = "requestText";
    public static String requestVoice = "requestVoice";
    public static String actualRate = "actualRate";
}
