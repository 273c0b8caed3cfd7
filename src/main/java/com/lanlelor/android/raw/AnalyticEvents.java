/*
 * Shared label strings held in public static fields. They are not final, so any code may reassign
 * them. Several texts differ from their field names: InApp is "IAP" and Clarification is
 * "ClarificationRequest".
 */
package com.lanlelor.android.raw;

public class AnalyticEvents {
    public static String Purchase = "Purchase";
    public static String Clarification = "ClarificationRequest";
    public static String Signup = "Signup";
    public static String InApp = "IAP";
    public static String CreditCard = "CC";
    public static String Cash = "Cash";

    public static String Subscribe_VIP = "Subscribe_VIP";
    public static String PurchaseTime = "Purchase_Time";
    /**
     * Differs from Purchase only in letter case, so case-sensitive comparisons treat the two as
     * distinct.
     */
    public static String PurchaseC = "PURCHASE";

    public static String Install = "Install";


    public static String RateApp = "RateApp";
    public static String ShareApp = "ShareApp";
    public static String ShareVoice = "ShareVoice";


    //	free vs
    public static String FreeStoreInviteFBFriends = "FreeStoreInviteFBFriends";
    public static String FreeStoreShareAppFacebook = "FreeStoreShareAppFacebook";
    public static String FreeStoreShareAppTwitter = "FreeStoreShareAppTwitter";
    public static String FreeStoreShareVideoFacebook = "FreeStoreShareVideoFacebook";
    public static String FreeStoreShareVideoTwitter = "FreeStoreShareVideoTwitter";

    public static String ScratchCard = "ScratchCard";
}
