/*
 * Drives the dashboard's general messages into the poll screen and plays the web page's part by
 * calling the screen's JavaScript bridge directly. Each test seeds a user and a message on the
 * test backend, opens the message from the dashboard list and makes bridge calls on a separate
 * thread through fromPage. It then checks the popups and the backend rows those calls produced.
 * bridge finds the WebView as the first child of the content view and takes the interface
 * registered under the name "Android".
 */
package com.lanlelor.android.kuwwati;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.PollWebInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The poll and campaign pages a general message opens. WebView runs no JavaScript here: the page's
 * calls are made on the bridge the screen registered, from another thread, as WebView's bridge does.
 */
public class PollActivityTest extends DashboardScreens {

    private static final String POLL = Backend.WEB + "poll";
    /**
     * The campaign URL carries the same campaignId and promoValue as the seeded Campaign row and
     * the registration payload below.
     */
    private static final String CAMPAIGN = Backend.WEB + "campaign?campaignId=spring-bonus&promoValue=5";

    @Test
    public void aPollIsAnsweredOnce() {
        RepliedRequest r = RepliedRequest.user(false);
        r.message(json("notificationType", "GeneralMessage", "title", "Poll", "message", "Tell us what you think",
                "longDescription", POLL, "hasFeedback", true));
        DashboardActivity dashboard = dashboard();
        PollActivity poll = open(dashboard, 0, PollActivity.class);
        // The answer is the raw JSON text the page would pass, and it must come back verbatim as
        // responseData.
        fromPage(() -> bridge(poll).FeedbackCallback("{\"liked\":\"yes\"}"));
        // The screen is expected to finish once the answer is handled, and the backend is queried
        // only after that.
        waitFor("the poll to close", poll::isFinishing, 20);
        // optJSONObject(0) takes the first PollResponse linked to this user, and its URL must be
        // the poll page's.
        JSONObject answer = Backend.find("PollResponse", json("user_obj", pointer("_User", r.userId))).optJSONObject(0);
        assertEquals(POLL, answer.optString("URL"));
        assertEquals("{\"liked\":\"yes\"}", answer.optString("responseData"));

        // Opening the same message again must show the already-answered popup instead of a new
        // screen, so no activity is started.
        list(dashboard).findViewHolderForAdapterPosition(0).itemView.performClick();
        answerPopup(dashboard, dashboard.getString(R.string.you_already_answered_this_poll), R.id.popup_right_button);
        assertNull(Shadows.shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void aCampaignPageRegistersItsCampaignAndShowsItsAlerts() {
        RepliedRequest r = RepliedRequest.user(false);
        Backend.create("Campaign", json("campaignId", "spring-bonus", "campaignType", "REGULAR", "active", true, "promoValue", 5));
        r.message(json("notificationType", "GeneralMessage", "title", "Spring", "message", "A bonus for you",
                "longDescription", CAMPAIGN, "hasCampaign", true));
        PollActivity page = open(dashboard(), 0, PollActivity.class);

        // Only the second argument is checked, as the popup's text; the right button closes the
        // popup.
        fromPage(() -> bridge(page).MessageAlert("\u0644\u0627 \u064a\u0648\u062c\u062f \u0639\u0631\u0636", "There is no offer here."));
        answerPopup(page, "There is no offer here.", R.id.popup_right_button);

        // The payload sends promoValue as the string "5", while the seeded Campaign row holds the
        // number 5.
        fromPage(() -> bridge(page).RegisterCampaignCallback(json("campaignId", "spring-bonus", "campaignType", "REGULAR",
                "channel", "dashboard", "branchData", CAMPAIGN, "promoValue", "5").toString()));
        // The expected text is the resource with its ##value## placeholder replaced by 5 formatted
        // with the currency.
        answerPopup(page, page.getString(R.string.purchase_successful).replace("##value##", MyUtility.getPriceWithCurrency(page, 5)),
                R.id.popup_right_button);
        // The loader must be closed by the time the success popup is answered.
        assertFalse("the loader is gone", page.loader.isShowing);
        assertEquals(1, Backend.find("CampaignRegistration", json("user_obj", pointer("_User", r.userId))).length());
        // Exactly one registration row for the user, and his Balance amount must read 105 after a
        // campaign worth 5.
        assertEquals(105, Backend.find("Balance", json("user_obj", pointer("_User", r.userId))).optJSONObject(0).optInt("amount"));
    }

    private static PollWebInterface bridge(PollActivity page) {
        // Assumes the WebView is the first child of the activity's content view; a layout that
        // wraps it would make this cast fail.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's shadow keeps each object passed to addJavascriptInterface by name, so the
        // test calls the very instance the screen registered.
        return (PollWebInterface) Shadows.shadowOf(web).getJavascriptInterface("Android");
    }

    private static void fromPage(Runnable call) {
        // The call runs off the main thread, as WebView's bridge calls do, so any hand-off to the
        // main thread that the bridge makes is exercised.
        Thread bridgeThread = new Thread(call, "JavaBridge");
        bridgeThread.start();
        // Blocks until the thread has ended, within a limit of 10, so the checks that follow see
        // the call's effects.
        waitFor("the page's call", () -> !bridgeThread.isAlive(), 10);
    }
}
