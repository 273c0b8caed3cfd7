/*
 * Process-wide settings held in static fields that any code can read or assign. Each field starts
 * at Java's default (false, 0, 0.0 or null) except busyThreshold. Reading a field before anything
 * assigns it returns that default.
 */
package com.lanlelor.android.raw.database;

public class DefaultConfig {

    public static boolean isSubscriptionEnabled;
    /**
     * Bonus amounts are doubles and days offsets are ints. They come in pairs, one pair for each
     * share or invite type named in FreeStoreConfig.
     */
    public static double twitterShareBonus;
    public static int twitterShareDaysOffset;
    public static double twitterVideoShareBonus;
    public static int twitterVideoShareDaysOffset;
    public static double facebookInviteBonus;
    public static int facebookInviteDaysOffset;
    /**
     * sponsorPayThreshold is a double while vungleThreshold is an int, so comparisons against the
     * two use different numeric types.
     */
    public static double sponsorPayBonus;
    public static double sponsorPayThreshold;
    public static double vungleBonus;
    public static int vungleThreshold;
    public static double facebookShareBonus;
    public static int facebookShareDaysOffset;
    public static double facebookVideoShareBonus;
    public static int facebookVideoShareDaysOffset;
    public static String tutorialUrl;
    public static String facebookAndroidShareVideoUrlEn;
    public static String facebookAndroidShareVideoUrlTr;
    public static String facebookAndroidShareVideoUrl;
    public static String twitterAndroidShareVideoBodyEn;
    public static String twitterAndroidShareVideoUrlEn;
    public static String twitterAndroidShareVideoUrlTr;
    public static String twitterAndroidShareVideoBodyTr;
    public static String twitterAndroidShareVideoUrl;
    public static String twitterAndroidShareVideoBody;
    public static String shareTwitterVideoBody;
    public static String shareTwitterVideoBodyEn;
    public static String shareVoiceUrl;
    /**
     * Starts at Integer.MAX_VALUE, so no int value exceeds it until the field is given a smaller
     * number.
     */
    public static int busyThreshold = Integer.MAX_VALUE;
    public static int stripeOffer;
    public static int voiceDisabledAppVersionAndroid;
    public static boolean englishLanguage;
    public static String archiveBaseUrl;
    public static int profMajorVersion;
    public static int profUpdateVersion;
    public static String profUpdateLink;
    public static String sipServerIp;
    public static String sipServerPort;
    public static String sipPrefix;
    public static String sinchApplicationKey;
    public static String sinchSecretKey;
    public static String sinchEnvironmentHost;
    public static boolean sipEnabled;

}
