/*
 * Key names for info reply records: references to the request, the professional and the
 * professional info reply, content as text or voice, and the hasComment, isRated and isArchived
 * keys.
 */
package com.lanlelor.android.raw.database;

public class InfoReply {

    public static String request_obj = "request_obj";
    public static String professional_obj = "professional_obj";
    public static String professionalInfoReply_obj = "professionalInfoReply_obj";

    public static String text = "text";
    public static String voice = "voice";
    public static String hasComment = "hasComment";
    public static String isRated = "isRated";

    public static String isArchived = "isArchived";

    
}
