/*
 * Key names for the free-store options: one invite type, two share types and two video-share
 * types, plus free store, watch video and offer wall. The five share and invite keys match the
 * bonus and days-offset fields in DefaultConfig.
 */
package com.lanlelor.android.raw.database;

public class FreeStoreConfig {

    public static String facebookInvite = "facebookInvite";
    public static String facebookShare = "facebookShare";
    public static String twitterShare = "twitterShare";
    public static String freeStore = "freeStore";
    public static String watchVideo = "watchVideo";
    public static String offerWall = "offerWall";
    public static String facebookVideoShare = "facebookVideoShare";
    public static String twitterVideoShare = "twitterVideoShare";

}
