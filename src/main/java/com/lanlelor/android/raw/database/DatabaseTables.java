/*
 * Table names as String constants, each value spelled exactly like its constant's name, so code
 * can name a table without a string literal. Many of these names match key-holder classes in this
 * package, such as Balance, Clarification and InfoReply. Elsewhere in the package a bare Balance
 * means the class, while DatabaseTables.Balance gives this string.
 */
package com.lanlelor.android.raw.database;

public class DatabaseTables {

    public static String User = "User";
    /**
     * The four share tables split Facebook and Twitter each into a plain and a video variant.
     * DefaultConfig has a matching bonus and days-offset pair for each of them, and another for
     * FacebookInvite.
     */
    public static String FacebookShare = "FacebookShare";
    public static String FacebookVideoShare = "FacebookVideoShare";
    public static String TwitterShare = "TwitterShare";
    public static String TwitterVideoShare = "TwitterVideoShare";
    public static String FacebookInvite = "FacebookInvite";
    /**
     * StoreProductPromotion's key holder includes a storeProduct_obj key, which sits beside the
     * StoreProduct table named just above.
     */
    public static String StoreProduct = "StoreProduct";
    public static String StoreProductPromotion = "StoreProductPromotion";
    public static String FreeStore = "FreeStore";
    public static String FreeStoreConfig = "FreeStoreConfig";
    public static String MessageLevel = "MessageLevel";
    public static String BalanceCahngeType = "BalanceCahngeType";
    public static String NotificationType = "NotificationType";
    public static String Rating = "Rating";
    public static String Balance = "Balance";
    public static String ServiceType = "ServiceType";
    public static String RechargeCheck = "RechargeCheck";
    public static String Clarification = "Clarification";
    public static String InfoReply = "InfoReply";
    public static String StripeAccess = "StripeAccess";
    public static String UserToPhoneGuid = "UserToPhoneGuid";
    /**
     * VungleCount and SponsorPayCount line up with DefaultConfig's vungle and sponsorPay bonus and
     * threshold fields.
     */
    public static String VungleCount = "VungleCount";
    public static String SponsorPayCount = "SponsorPayCount";
    public static String Professional = "Professional";
    public static String RechargeLog = "RechargeLog";
    public static String ProfessionalClarificationReply = "ProfessionalClarificationReply";
    public static String InfoRequest = "InfoRequest";
    public static String ProfessionalGallery = "ProfessionalGallery";
    public static String FollowProfessional = "FollowProfessional";
    public static String FollowProfessionalVoice = "FollowProfessionalVoice";
    public static String Stripe3DSecureStatus = "Stripe3DSecureStatus";
    public static String LastLogin = "LastLogin";
    public static String ProfessionalBalance = "ProfessionalBalance";
    public static String ProfessionalInfoReply = "ProfessionalInfoReply";
    public static String ProfessionalInfoRequest = "ProfessionalInfoRequest";
    public static String Comment = "Comment";
    public static String BalanceChangeLog = "BalanceChangeLog";
    public static String ApplicationLog = "ApplicationLog";
    public static String PollResponse = "PollResponse";
    public static String UserVoiceBalance = "UserVoiceBalance";
    public static String ProfessionalResponseTime = "ProfessionalResponseTime";
    public static String UserNotification = "UserNotification";

}
