/*
 * Key names for professional profile records. Most values equal the constant's name, but available
 * maps to Available with a capital A.
 */
package com.lanlelor.android.raw.database;

public class Professional {

    public static String name = "name";
    public static String image = "image";
    public static String rating = "rating";
    public static String proVideo = "proVideo";
    public static String proVideoThumbnail = "proVideoThumbnail";
    public static String proVoiceNote = "proVoiceNote";
    /**
     * Online state has two keys: onlineState and onlineStateInt, which carries the Int suffix.
     */
    public static String onlineState = "onlineState";
    public static String abilities = "abilities";
    public static String price = "price";
    public static String description = "description";
    public static String isActive = "isActive";
    public static String hours = "hours";
    public static String followProfessional = "followProfessional";
    public static String followProfessionalVoice = "followProfessionalVoice";
    /**
     * The value of available starts with a capital letter, unlike the constant, so the string
     * actually stored or compared is Available.
     */
    public static String available = "Available";
    public static String notAvailable = "notAvailable";
    public static String Queue = "Queue";
    public static String AverageResponseTime = "AverageResponseTime";
    public static String appLanguage = "appLanguage";
    public static String professionalId = "professionalId";
    public static String onlineStateInt = "onlineStateInt";
    public static String DIDNumber = "DIDNumber";
    public static String VoiceBalance = "VoiceBalance";
    public static String availableForCall = "availableForCall";


}
