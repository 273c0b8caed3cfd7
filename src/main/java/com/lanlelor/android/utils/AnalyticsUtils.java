/*
 * Sends each analytics event to several services and attaches Parse campaign data before Mixpanel
 * tracking. sendEvent adds the app language code to the event JSON, then reports it to Branch,
 * Flurry, Answers (except purchases) and, through sendMixpanelNormalEvent, Mixpanel (except
 * signups). The Mixpanel paths fetch the current Parse user or installation in the background and
 * copy its regular and signup campaign fields into the event, so tracking happens later on the
 * callback, and not at all if there is no user or the fetch fails. The purchase methods log a USD
 * purchase to Answers or the Facebook app-events logger.
 */
package com.lanlelor.android.utils;

import android.app.Activity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanlelor.android.kuwwati.SessionActivity;
import com.lanlelor.android.raw.AnalyticEvents;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.raw.database.objects.VoicePackage;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

import io.branch.referral.Branch;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtils {
    /**
     * A null data is replaced by a new object, so every service below receives the same JSON with
     * AppLanguage added.
     */
    public static void sendEvent(String eventName, JSONObject data) {
        try {

            if(data == null)
                data = new JSONObject();

            data.put("AppLanguage",MyUtility.getLanguageCode(MyUtility.getLanguageId()));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Branch.getInstance().userCompletedAction(eventName,data);

        Map<String, String> flurryData = null;

        if (data != null) {
            Gson gson = new Gson();
            // Flurry takes a string map, so the JSON is converted through Gson into a
            // HashMap<String,String>; for {"AppLanguage":"en"} this gives one entry AppLanguage to
            // en.
            flurryData = gson.fromJson(data.toString(), new TypeToken<HashMap<String, String>>() {
            }.getType());
        }

        FlurryAgent.logEvent(eventName, flurryData);


        // Every event name except Purchase is mirrored as an Answers custom event carrying the
        // same attributes that went to Flurry.
        if(!eventName.equals(AnalyticEvents.Purchase)) {
            CustomEvent fabricEvent = new CustomEvent(eventName);
            if (flurryData != null) {
                for (Map.Entry<String, String> entry : flurryData.entrySet()) {
                    fabricEvent.putCustomAttribute(entry.getKey(), entry.getValue());
                }
            }
            Answers.getInstance().logCustom(fabricEvent);
        }


        // Signup events are not tracked to Mixpanel from here; sendMixpanelSignup tracks
        // AnalyticEvents.Signup on its own.
        if(!eventName.equals(AnalyticEvents.Signup))
            sendMixpanelNormalEvent(data,eventName);
    }




    /**
     * Tracks only when a Parse user is logged in, and only after the user has been fetched from
     * the server; the data object passed in is modified on that callback, after sendEvent has
     * already returned.
     */
    public static void sendMixpanelNormalEvent(final JSONObject data, final String eventName)
    {


        if(ParseUser.getCurrentUser() != null) {

            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {


                            // A campaign field is copied only when the user has it, so events for
                            // users without campaigns carry neither key.
                            if (object.has(User.regularCampaign)) {
                                data.put(User.regularCampaign, object.getString(User.regularCampaign));
                            }

                            if (object.has(User.signupCampaign)) {
                                data.put(User.signupCampaign, object.getString(User.signupCampaign));
                            }
                        } catch (JSONException e1) {

                        }
                        // Tracking still happens if adding a campaign field threw, with whatever
                        // keys were added before the failure.
                        SessionActivity.mixpanel.track(eventName, data);
                    }
                }
            });
        }
    }
    /**
     * The logout, when asked for, runs only after the signup event is tracked on the fetch
     * callback; if there is no user or the fetch fails, nothing is tracked and no logout happens.
     */
    public static void sendMixpanelSignup(final boolean logout) {

        if(ParseUser.getCurrentUser() != null) {

            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        JSONObject data = new JSONObject();
                        try {

                            data.put("AppLanguage",MyUtility.getLanguageCode(MyUtility.getLanguageId()));
                            if (object.has(User.regularCampaign)) {
                                data.put(User.regularCampaign, object.getString(User.regularCampaign));
                            }

                            if (object.has(User.signupCampaign)) {
                                data.put(User.signupCampaign, object.getString(User.signupCampaign));
                            }
                        } catch (JSONException e1) {

                        }
                        SessionActivity.mixpanel.track(AnalyticEvents.Signup, data);
                        if (logout)
                            ParseUser.logOut();
                    }
                }
            });
        }
    }

    /**
     * Same campaign copying as for users, but read from the current Parse installation and tracked
     * as the install event, without an AppLanguage field.
     */
    public static void sendMixpanelInstallation()
    {
        ParseInstallation.getCurrentInstallation().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if(e==null)
                {
                    JSONObject data = new JSONObject();

                    try {
                        if (object.has(User.regularCampaign)) {
                            data.put(User.regularCampaign, object.getString(User.regularCampaign));
                        }

                        if (object.has(User.signupCampaign)) {
                            data.put(User.signupCampaign, object.getString(User.signupCampaign));
                        }
                    } catch (JSONException e1) {

                    }

                    SessionActivity.mixpanel.track(AnalyticEvents.Install,data);
                }
            }
        });
    }

    /**
     * The price is element 8 of MyUtility.getPurchaseItemInfo parsed as a whole number, and the
     * name is element 3; a non-integer at element 8 throws NumberFormatException. Currency is
     * always USD and success is always true.
     */
    public static void sendFabricPurchaseEvent(Activity context, String purchaseKey,String type)
    {
        String[] info = MyUtility.getPurchaseItemInfo(context, purchaseKey);
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(BigDecimal.valueOf(Integer.parseInt(info[8])))
                .putCurrency(Currency.getInstance("USD"))
                .putItemName(info[3])
                .putItemType(type)
                .putCustomAttribute("AppLanguage",MyUtility.getLanguageCode(MyUtility.getLanguageId()))
                .putItemId(purchaseKey)
                .putSuccess(true));
    }

    /**
     * Same Answers purchase event as above, but the price, name and id come from the VoicePackage.
     */
    public static void sendFabricStripeEvent(Activity context, VoicePackage voicePackage,String type)
    {
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(BigDecimal.valueOf(voicePackage.price))
                .putCurrency(Currency.getInstance("USD"))
                .putItemName(voicePackage.description)
                .putItemType(type)
                .putCustomAttribute("AppLanguage",MyUtility.getLanguageCode(MyUtility.getLanguageId()))
                .putItemId(voicePackage.productId)
                .putSuccess(true));
    }

    /**
     * Sends only the price, parsed from element 8 as an integer, in USD; no item name or id goes
     * to the Facebook logger.
     */
    public static void sendFacebookPurchaseEvent(Activity context,String purchaseKey)
    {
        String[] info = MyUtility.getPurchaseItemInfo(context,purchaseKey);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logPurchase(BigDecimal.valueOf(Integer.parseInt(info[8])),
                Currency.getInstance("USD"));
    }
    public static void sendFacebookStripeEvent(Activity context,VoicePackage voicePackage)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logPurchase(BigDecimal.valueOf(voicePackage.price),
                Currency.getInstance("USD"));
    }
}
