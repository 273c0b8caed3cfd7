/*
 * Drives a clarification request from a replied request's details screen to the backend rows it
 * writes, using the DashboardScreens helpers to open the dashboard, tap its first entry and answer
 * popups. Each test builds its own request and reply with RepliedRequest.replied(true), writes
 * text into the dialog that openDialog opens, and presses send. It then reads the Clarification
 * and Balance classes back through Backend.find. The refusal test reuses one dialog and one send
 * view for five refusals in a row. It changes the request's state before each press and undoes
 * that change afterwards, except after the last one, so each case starts clean.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.ClarificationDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The clarification a VIP asks for from a reply's details (NotificationResponseDetailsActivity). */
public class ClarificationDialogTest extends DashboardScreens {

    @Test
    public void aVipAsksForAClarification() {
        // Each test makes its own request, so the Clarification lookups below, filtered by this
        // request's object id, see only this test's rows.
        RepliedRequest r = RepliedRequest.replied(true);
        // Position 0 is the newest entry, which is the reply's notification, since the request's
        // own notification makes way for it.
        NotificationResponseDetailsActivity details = open(dashboard(), 0, NotificationResponseDetailsActivity.class);
        ClarificationDialog dialog = openDialog(details, "Which city will it be?");
        // The send press only starts the server call; its outcome arrives later as a popup, so the
        // test waits for that popup instead of asserting at once.
        dialog.findViewById(R.id.clarification_dialog_send).performClick();
        // The success text is the string resource with ##name## replaced by the professional's
        // name; answerPopup waits for that exact text, then presses the right button.
        answerPopup(details, details.getString(R.string.select_prof_upload_complete).replace("##name##", RepliedRequest.PROFESSIONAL_NAME),
                R.id.popup_right_button);

        // The lookup returns a JSON array of matching rows; optJSONObject(0) takes the first of
        // them.
        JSONObject clarification = Backend.find("Clarification", json("request_obj", pointer("InfoRequest", r.request.getObjectId()))).optJSONObject(0);
        assertEquals("PENDING", clarification.optString("requestStatus"));
        assertEquals("Which city will it be?", clarification.optString("requestText"));
        assertEquals("RequestType10", clarification.optString("requestType"));
        assertEquals(r.replyId, clarification.optJSONObject("reply_obj").optString("objectId"));
        // the dialog is gone and no second clarification is offered
        assertFalse(dialog.isShown);
        // The details screen shows the clarification button at alpha 0.3 once it has been used;
        // the delta of 0.01 allows for float rounding.
        assertEquals(0.3f, details.findViewById(R.id.notification_details_prof_clarification_layout).getAlpha(), 0.01);
    }

    /** A VIP whose login is remembered is known as VIP once the app has started, and asks as the first test does. */
    @Test
    public void aRememberedVipAsksForAClarificationAfterTheAppStarts() {
        RepliedRequest r = RepliedRequest.replied(true);
        // Starting from Splash runs the app's own start-up with the remembered login, instead of
        // reading the flag through checkSubscription as dashboard() does.
        HomePageActivity home = next(start(Splash.class), HomePageActivity.class, 40);
        // The flag is set during start-up without blocking, so it is polled before the dashboard
        // is opened.
        waitFor("the VIP flag", () -> MyUtility.isUserVip, 10);
        NotificationResponseDetailsActivity details = open(dashboard(home), 0, NotificationResponseDetailsActivity.class);
        // The balance is read before sending so that the price is checked as a difference: a
        // balance of 20 must become 15.
        int before = balance(r);
        openDialog(details, "Which city will it be?").findViewById(R.id.clarification_dialog_send).performClick();
        answerPopup(details, details.getString(R.string.select_prof_upload_complete).replace("##name##", RepliedRequest.PROFESSIONAL_NAME),
                R.id.popup_right_button);

        // Exactly one row proves that the send wrote a single clarification.
        assertEquals(1, Backend.find("Clarification", json("request_obj", pointer("InfoRequest", r.request.getObjectId()))).length());
        // The deduction is polled rather than asserted, because it may reach the backend after the
        // popup has been answered.
        waitFor("the clarification's price taken", () -> balance(r) == before - 5, 10);
    }

    /** The server's refusals (141 with the app's error code) each show the code's message. */
    @Test
    public void theServersRefusalsShowTheirMessages() {
        RepliedRequest r = RepliedRequest.replied(true);
        NotificationResponseDetailsActivity details = open(dashboard(), 0, NotificationResponseDetailsActivity.class);
        ClarificationDialog dialog = openDialog(details, "Which city will it be?");
        // The same send view is pressed for every case below, so the dialog must stay usable after
        // each refusal until the last one.
        View send = dialog.findViewById(R.id.clarification_dialog_send);

        // 306: the subscription has ended; the user is offered a new one
        r.unsubscribe();
        // With the subscription ended, the server refuses with 306, and the left button of its
        // popup leads to the subscription screen.
        send.performClick();
        answerPopup(details, details.getString(R.string.subscription_expired), R.id.popup_left_button);
        assertFalse(MyUtility.isUserVip);
        assertEquals(SubscribeActivity.class.getName(), nextStarted(details).getComponent().getClassName());
        // Subscribing again puts the state back, so the next press is refused for the next reason
        // and not for 306 again.
        r.subscribe();

        // 401: the professional no longer takes clarifications
        Backend.rest("PUT", "classes/Professional/" + r.profId, json("abilities", new JSONArray().put("RequestType1")));
        send.performClick();
        answerPopup(details, details.getString(R.string.clarification_not_available_prof).replace("##name##", RepliedRequest.PROFESSIONAL_NAME),
                R.id.popup_right_button);
        // Putting RequestType10 back undoes the change above before the balance case.
        Backend.rest("PUT", "classes/Professional/" + r.profId, json("abilities", new JSONArray().put("RequestType1").put("RequestType10")));

        // 304: no balance left; the user is offered the store
        r.setBalance(0);
        send.performClick();
        answerPopup(details, details.getString(R.string.upload_not_enough_balance), R.id.popup_left_button);
        assertEquals(PurchaseStoreActivity.class.getName(), nextStarted(details).getComponent().getClassName());
        // Restoring the balance to 100 keeps 304 from masking the cases after it.
        r.setBalance(100);

        // 308: the reply has grown too old
        r.backdateReply(5);
        send.performClick();
        answerPopup(details, details.getString(R.string.can_not_clarify_old_requests), R.id.popup_right_button);
        // Backdating by -5 undoes the +5 above.
        r.backdateReply(-5);

        // 309: a clarification was asked for from another device
        r.clarifyElsewhere();
        send.performClick();
        answerPopup(details, details.getString(R.string.already_clarified_this_request), R.id.popup_right_button);
        // Only 309 closes the dialog, and the count of 1 is the clarification made elsewhere,
        // because none of the refused presses wrote a row.
        assertFalse(dialog.isShown);
        assertEquals(1, Backend.find("Clarification", json("request_obj", pointer("InfoRequest", r.request.getObjectId()))).length());
    }

    /** Taps the offered clarification button and writes the text in the dialog it opens. */
    private static ClarificationDialog openDialog(NotificationResponseDetailsActivity details, String text) {
        // The button must be visible, meaning a clarification is still on offer, before it is
        // tapped.
        View button = details.findViewById(R.id.notification_details_prof_clarification_layout);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The button reacts to touches rather than clicks, so it gets a down and up event pair
        // instead of performClick.
        tap(button);
        // The dialog is found among the overlays the activity puts on its content, not as a
        // separate window.
        ClarificationDialog dialog = overlay(details, ClarificationDialog.class);
        ((EditText) dialog.findViewById(R.id.clarification_dialog_edit_text)).setText(text);
        return dialog;
    }

    /**
     * Takes the user's first Balance row; optInt yields 0 if the row has no amount field.
     */
    private static int balance(RepliedRequest r) {
        return Backend.find("Balance", json("user_obj", pointer("_User", r.userId))).optJSONObject(0).optInt("amount");
    }

    /**
     * Each call takes the next intent off Robolectric's queue of started activities, so a second
     * call returns the intent after it, or null.
     */
    private static Intent nextStarted(NotificationResponseDetailsActivity details) {
        return Shadows.shadowOf(details).getNextStartedActivity();
    }
}
