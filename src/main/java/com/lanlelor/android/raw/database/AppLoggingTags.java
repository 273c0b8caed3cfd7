/*
 * Holds the event label strings logged for each purchase flow: voice, Stripe recharge, in-app
 * coins, subscription and coin consumption. Each label ends in a number giving its step in its
 * flow, so labels that share a number are alternative outcomes of the same step.
 */
package com.lanlelor.android.raw.database;

public class AppLoggingTags {

    // phase event instance

    public static String preVoiceRequest = "Voice Purchase Checking Started 1";
    /**
     * Success and failure both carry step 2, as the two possible outcomes after the step-1 check.
     */
    public static String postVoiceRequestSuccess = "Voice Purchase Success 2";
    public static String postVoiceRequestFailure = "Voice Purchase Failed 2";


    public static String preStripeCoinsRecharge = "Stripe Purchase Checking Started 1";
    public static String postStripeCoinsRechargeSuccess = "Stripe Purchase Success 2";
    public static String postStripeCoinsRechargeFailure = "Stripe Purchase Failed 2";


    /**
     * The in-app coin flow runs clicked (1), then cancelled, succeeded or failed (2), then
     * checking started (3), then checking success or failure (4).
     */
    public static String preInappCoinsRequest = "IAP Purchase Clicked 1";
    public static String preInappCoinsRequestCanceled = "IAP Purchase Cancelled 2";
    public static String preInappCoinsRequestSucceeded = "IAP Purchase Success From Google 2";
    public static String preInappCoinsRequestFailed = "IAP Purchase Failed From Google 2";
    public static String preInappCoinsRequestRecharge = "IAP Purchase Checking Started 3";
    public static String postInappCoinsRequestRechargeSuccess = "IAP Purchase Checking Ended With Success 4";
    public static String postInappCoinsRequestRechargeError = "IAP Purchase Checking Ended With Failure 4";


    /**
     * Subscription labels use the same 1 to 4 step numbering as the in-app coin labels above.
     */
    public static String preSubscriptionRequest = "Subscription Purchase Clicked 1";
    public static String preSubscriptionRequestCanceled = "Subscription Purchase Cancelled 2";
    public static String preSubscriptionRequestSucceeded = "Subscription Purchase Success Google 2";
    public static String preSubscriptionRequestFailed = "Subscription Purchase Failed Google 2";
    public static String preSubscriptionRequestRecharge = "Subscription Purchase Checking Started 3";
    public static String postSubscriptionRequestRechargeSuccess = "Subscription Purchase Checking Ended With Success 4";
    public static String postSubscriptionRequestRechargeError = "Subscription Purchase Checking Ended With Failure 4";



    /**
     * Consumption carries step 5, which continues the in-app coin numbering after checking step 4.
     */
    public static String postInappCoinsConsumeSuccess = "IAP Purchase Consumption Ended With Success 5";
    public static String postInappCoinsConsumeError = "IAP Purchase Consumption Ended With Failure 5";

}
