/*
 * Registers Branch campaign links through Parse Cloud functions and keeps the last campaign JSON
 * in local storage. Each register method builds a string map from the installation id, a device
 * identifier and the campaign's id, type and channel, then calls a cloud function whose callback
 * runs the next step: installation registration sends the Mixpanel install event, and user signup
 * registration waits three seconds and, for REGULAR campaigns, continues into
 * registerCampaignForUser. The dashboard path first calls a check function, maps its error
 * messages to popups, and needs the Activity to be a GeneralActivity whose loader is shown and
 * hidden around the calls. getLastCampaign, getBranchCampain and setLastCampaign read and write
 * the stored campaign.
 */
package com.lanlelor.android.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.lanlelor.android.kuwwati.GeneralActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.database.Installation;
import com.lanlelor.android.widgets.Popup;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchCampaignUtils {



    /**
     * The cloud call's result is not checked; the install event is sent whether registration
     * succeeded or not.
     */
    public static void registerSignupCampaignForInstallation(final String deviceIdentifier,
                                                             final JSONObject branchData)
    {

        HashMap<String, String> params = new HashMap<>();
        // The puts run in order, so if branchData lacks campaignId the map holds only the first
        // three entries, and the cloud function is still called with that partial map.
        try {
            params.put("installationId", ParseInstallation.getCurrentInstallation().getString(Installation.installationId));
            params.put("deviceIdentifier", deviceIdentifier);
            params.put("branchData", branchData.toString());
            params.put("campaignId", branchData.getString("campaignId"));
            params.put("campaignType", branchData.getString("campaignType"));
            params.put("channel", branchData.getString("channel"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ParseCloud.callFunctionInBackground("registerSignupCampaignForInstallation", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {

                AnalyticsUtils.sendMixpanelInstallation();
            }
        });

    }
    /**
     * The cloud registration runs 3000 ms after this method returns; on success it clears the
     * stored campaign or continues into registerCampaignForUser, and on failure it only applies
     * logoutUser.
     */
    public static void registerSignupCampaignForUser(final String deviceIdentifier,
                                                     final JSONObject branchData, final boolean logoutUser)
    {

        Log.i("","registering: " + branchData.toString());
        final HashMap<String, String> params = new HashMap<>();
        try {
            params.put("installationId", ParseInstallation.getCurrentInstallation().getString(Installation.installationId));
            params.put("deviceIdentifier", deviceIdentifier);
            params.put("branchData", branchData.toString());
            params.put("campaignId", branchData.getString("campaignId"));
            params.put("campaignType", branchData.getString("campaignType"));
            params.put("channel", branchData.getString("channel"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ParseCloud.callFunctionInBackground("registerSignupCampaignForUser", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, ParseException e) {

                        Log.i("", "registering success: " + (e==null));
                        if(e == null)
                        {
                            try {
                                // For REGULAR, registerCampaignForUser is called with afterSignup
                                // true, so its callback sends the signup event and applies
                                // logoutUser; the stored campaign is cleared only if that second
                                // call succeeds.
                                if (branchData.getString("campaignType").equals("REGULAR"))
                                    /**Check if the campaign is a regular one or a signup one
                                     * if it is signup don't check it again**/
                                    registerCampaignForUser(deviceIdentifier, branchData, logoutUser, true, false, null);
                                else {
                                    // Non-REGULAR campaigns are finished here: the stored campaign
                                    // is cleared and the signup event is sent, with logout after
                                    // tracking when asked.
                                    setLastCampaign(null);
                                    AnalyticsUtils.sendMixpanelSignup(logoutUser);
                                }
                            } catch (JSONException e1) {
                                // If campaignType is missing, neither the signup event nor the
                                // logout happens.
                                e1.printStackTrace();
                            }
                        }
                        else
                        {
                            // On failure no signup event is sent, but a requested logout still
                            // happens.
                            if(logoutUser)
                                ParseUser.logOut();
                        }
                    }
                });
            }
        },3000);



    }


    /**
     * mContext may be null only when fromDashboard is false; with fromDashboard true it must be a
     * GeneralActivity. When afterSignup is true, the Mixpanel signup event is sent from the
     * callback whatever the registration result.
     */
    public static void registerCampaignForUser(final String deviceIdentifier, final JSONObject branchData
                                                , final boolean logoutUser, final boolean afterSignup
                                                , final boolean fromDashboard
                                                ,final Activity mContext)
    {


        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("installationId", ParseInstallation.getCurrentInstallation().getString(Installation.installationId));
            params.put("deviceIdentifier", deviceIdentifier);
            // From the dashboard, the link payload is taken from the nested branchData string
            // field; otherwise the whole object is sent as a string.
            if(fromDashboard)
                params.put("branchData", branchData.getString("branchData"));
            else
                params.put("branchData", branchData.toString());
            params.put("campaignId", branchData.getString("campaignId"));
            params.put("campaignType", branchData.getString("campaignType"));
            params.put("channel", branchData.getString("channel"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ParseCloud.callFunctionInBackground("registerCampaignForUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {

                // On success the dashboard path shows the promo popup, while the other paths clear
                // the stored campaign so registerRegularCampaign does not send it again.
                if(e == null)
                {
                    if(fromDashboard)
                    {
                        ((GeneralActivity)mContext).loader.hide();
                        try {
                            // promoValue must be a numeric string, because showSuccessPopup parses
                            // it with Double.parseDouble.
                            showSuccessPopup(mContext,branchData.getString("promoValue"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    else
                        setLastCampaign(null);
                }
                else
                {
                    // Only the dashboard path reports failure to the user; other paths fail
                    // without a message.
                    if(fromDashboard) {
                        ((GeneralActivity) mContext).loader.hide();
                        if (mContext != null)
                            showErrorPopup(mContext);
                    }
                }


                // Runs after both success and failure.
                if(afterSignup)
                    AnalyticsUtils.sendMixpanelSignup(logoutUser);
            }
        });

    }

    /**
     * Re-sends the stored campaign only if its type is REGULAR; a stored SIGNUP campaign or an
     * empty store does nothing.
     */
    public static void registerRegularCampaign(final String deviceIdentifier)
    {
        try {
            JSONObject branchData = getLastCampaign();
            if(branchData!=null) {
                if (branchData.getString("campaignType").equals("REGULAR"))
                    registerCampaignForUser(deviceIdentifier, branchData, false, false, false, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * branchData is a JSON string; a parse failure or a missing campaignId or campaignType hides
     * the loader and shows the error popup. checkRegisterCampaignForUser must succeed before
     * registerCampaignForUser runs with fromDashboard true.
     */
    public static void registerRegularCampaignFromDashboard(final Activity mContext, String branchData)
    {
        try {

            ((GeneralActivity)mContext).loader.show();

            final JSONObject json = new JSONObject(branchData);
            HashMap<String,String> params = new HashMap<>();
            params.put("campaignId",json.getString("campaignId"));
            params.put("campaignType",json.getString("campaignType"));
            params.put("deviceIdentifier",((GeneralActivity) mContext).getDeviceIdentifier());

            ParseCloud.callFunctionInBackground("checkRegisterCampaignForUser", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, final ParseException first) {
                    if(first==null) {
                        registerCampaignForUser(((GeneralActivity) mContext).getDeviceIdentifier(), json, false, false, true, mContext);
                    }
                    else
                    {
                        ((GeneralActivity)mContext).loader.hide();
                        Log.i("","the error in campaign is: " + first.getCode() + " " + first.getMessage());
                        // For UnhandledError the exception message carries a numeric error code,
                        // compared as its decimal string against the Errors values to pick the
                        // popup text; any other code or message gets the generic error popup.
                        if(first.getCode() == Errors.UnhandledError.getValue())
                        {
                            if(first.getMessage().equals(String.valueOf(Errors.CampaignTakenByUserBefore.getValue()))
                            || first.getMessage().equals(String.valueOf(Errors.CampaignTakenByDeviceBefore.getValue())))
                                showMessagePopup(mContext,mContext.getString(R.string.money_already_been_added));
                            else if(first.getMessage().equals(String.valueOf(Errors.CampaignNotForThisUser.getValue()))
                            || first.getMessage().equals(String.valueOf(Errors.DataError.getValue())))
                                showMessagePopup(mContext,mContext.getString(R.string.something_went_wrong));
                            else if(first.getMessage().equals(String.valueOf(Errors.CampaignNotFoundOrHasEnded.getValue())))
                                showMessagePopup(mContext,mContext.getString(R.string.link_expired));
                            else
                                showErrorPopup(mContext);
                        }
                        else
                            showErrorPopup(mContext);
                    }

                }
            });

        } catch (final JSONException e) {
            e.printStackTrace();
            ((GeneralActivity)mContext).loader.hide();
            showErrorPopup(mContext);
        }

    }

    /**
     * Every popup here finishes the Activity when OK is pressed, so dismissing a message also
     * closes the screen that showed it.
     */
    public static void showMessagePopup(final Activity mContext,String message)
    {
        final Popup messasgePopup = new Popup(mContext);
        messasgePopup.setPopupTitle(message);
        messasgePopup.setRightButtonText(mContext.getString(R.string.ok));
        messasgePopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messasgePopup.hide();
                mContext.finish();

            }
        });
        messasgePopup.show();
    }
    public static void showErrorPopup(final Activity mContext)
    {
        final Popup errorPopup = new Popup(mContext);
        errorPopup.setPopupTitle(mContext.getString(R.string.error_occured));
        errorPopup.setRightButtonText(mContext.getString(R.string.ok));
        errorPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPopup.hide();
                mContext.finish();
            }
        });
        errorPopup.show();
    }
    public static void showSuccessPopup(final Activity mContext, String promoValue)
    {
        final Popup pup = new Popup(mContext);
        // The ##value## placeholder is replaced by promoValue formatted as a price, so "5" is
        // shown as MyUtility.getPriceWithCurrency(mContext, 5.0).
        pup.setPopupTitle(mContext.getString(R.string.purchase_successful).replace("##value##", MyUtility.getPriceWithCurrency(mContext,Double.parseDouble(promoValue))));
        pup.setRightButtonText(mContext.getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                mContext.finish();
            }
        });
        pup.show();
    }


    /**
     * An empty stored string means no campaign; stored text that fails to parse also gives null.
     */
    public static JSONObject getLastCampaign()
    {
        if(!MyUtility.GetImmortals(Constants.LAST_BRANCH_CAMPAIGN).equals(""))
        {
            try {
                return new JSONObject(MyUtility.GetImmortals(Constants.LAST_BRANCH_CAMPAIGN));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Reads the informative copy, which setLastCampaign(null) does not clear, so this can still
     * return a campaign after getLastCampaign returns null.
     */
    public static JSONObject getBranchCampain()
    {
        if(!MyUtility.GetImmortals(Constants.LAST_BRANCH_CAMPAIGN_INFORMATIVE).equals(""))
        {
            try {
                return new JSONObject(MyUtility.GetImmortals(Constants.LAST_BRANCH_CAMPAIGN_INFORMATIVE));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Only REGULAR and SIGNUP campaigns are stored, in both keys; other types are ignored, and a
     * missing campaignType throws a JSONException that is printed. Null empties only
     * LAST_BRANCH_CAMPAIGN: storing {"campaignType":"SIGNUP"} and then passing null leaves the
     * informative key holding that object.
     */
    public static void setLastCampaign(JSONObject object)
    {
        if(object!=null) {
            try {
                if (object.getString("campaignType") != null && (object.getString("campaignType").equals("REGULAR")
                || object.getString("campaignType").equals("SIGNUP"))) {
                    MyUtility.AddImmortals(Constants.LAST_BRANCH_CAMPAIGN, object.toString());
                    MyUtility.AddImmortals(Constants.LAST_BRANCH_CAMPAIGN_INFORMATIVE, object.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            MyUtility.AddImmortals(Constants.LAST_BRANCH_CAMPAIGN, "");
        }
    }
}
