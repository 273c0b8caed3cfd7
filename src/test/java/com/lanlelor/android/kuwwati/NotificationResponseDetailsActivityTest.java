/*
 * Tests the screen that shows one of the user's requests together with the professional's reply.
 * It covers listening, rating, commenting, sharing and deleting, the refusal of a second rating or
 * comment, and the rules for offering a clarification. RepliedRequest builds the request, reply
 * and professional rows in the backend, and open from DashboardScreens taps the first dashboard
 * entry to reach NotificationResponseDetailsActivity. Confirmation popups are answered through
 * answerPopup, RatePopup and CommentPopup are found through overlay, and the results are checked
 * as Rating, Comment and UserNotification rows. For each clarification case, clarificationRefusal
 * opens the screen afresh and reports what a dimmed button says.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.widgets.CommentPopup;
import com.lanlelor.android.widgets.Player;
import com.lanlelor.android.widgets.RatePopup;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NotificationResponseDetailsActivityTest extends DashboardScreens {

    @Test
    public void theReplyIsHeardRatedCommentedSharedAndDeleted() {
        RepliedRequest r = RepliedRequest.replied(false);
        // Robolectric's MediaPlayer is told that every source lasts 1500 ms, so the reply's
        // playback can reach its end and bring up the rating popup.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        NotificationResponseDetailsActivity details = open(dashboard(), 0, NotificationResponseDetailsActivity.class);

        // the request as the user sent it
        assertEquals(List.of("Name", RepliedRequest.FULL_NAME, "Gender", "Female", "Favourite colour", "Blue",
                "What is your problem?", RepliedRequest.REQUEST_TEXT), texts(details.findViewById(R.id.upload_dynamic_fields_parent)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.notification_details_user_image_one).getVisibility());
        View ownVoice = details.findViewById(R.id.notification_user_player).findViewById(R.id.recorder_play_pause);
        // The request's own voice player shows its play button once its audio is ready.
        waitFor("the request's voice", () -> ownVoice.getVisibility() == View.VISIBLE, 20);

        // the reply plays; at its end the rating is asked for
        Player player = details.findViewById(R.id.notification_details_prof_player);
        View play = player.findViewById(R.id.recorder_play_pause);
        waitFor("the reply's voice", () -> play.getVisibility() == View.VISIBLE, 20);
        play.performClick();
        // Playing the reply to its end opens the rating popup; the fourth image then selects a
        // rating of 4.
        waitFor("the rating popup", () -> overlay(details, RatePopup.class) != null, 10);
        RatePopup rate = overlay(details, RatePopup.class);
        rate.findViewById(R.id.rate_popup_image_four).performClick();
        rate.getPositiveButton().performClick();
        // The rating is saved asynchronously, so the test waits for exactly one Rating row for the
        // reply.
        waitFor("the rating", () -> Backend.find("Rating", json("reply_obj", pointer("InfoReply", r.replyId))).length() == 1, 20);
        assertEquals(4, Backend.find("Rating", json("reply_obj", pointer("InfoReply", r.replyId))).optJSONObject(0).optInt("rating"));
        // Once rated, the rate button drops below full alpha.
        waitFor("the rate button dimmed", () -> details.findViewById(R.id.notification_details_prof_rating).getAlpha() < 1, 10);

        // a comment, confirmed before it is published
        tap(details.findViewById(R.id.notification_details_prof_comment));
        CommentPopup comment = overlay(details, CommentPopup.class);
        ((EditText) comment.findViewById(R.id.comment_popup_input_text_view)).setText("Very helpful, thank you");
        comment.getSendButton().performClick();
        // The confirmation title names the professional through the ##name## placeholder, and the
        // left button confirms the comment.
        answerPopup(details, details.getString(R.string.notification_comment_sure_text).replace("##name##", RepliedRequest.PROFESSIONAL_NAME), R.id.popup_left_button);
        waitFor("the comment", () -> Backend.find("Comment", json("reply_obj", pointer("InfoReply", r.replyId))).length() == 1, 20);
        assertEquals("Very helpful, thank you", Backend.find("Comment", json("reply_obj", pointer("InfoReply", r.replyId))).optJSONObject(0).optString("message"));
        waitFor("the comment button dimmed", () -> details.findViewById(R.id.notification_details_prof_comment).getAlpha() < 1, 10);

        // the voice's link is shared
        details.findViewById(R.id.notification_details_share).performClick();
        Intent chooser = Shadows.shadowOf(details).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the share intent in EXTRA_INTENT. Its text ends with a newline, then
        // DefaultConfig.shareVoiceUrl followed by the reply's voice url.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + DefaultConfig.shareVoiceUrl + r.voiceUrl));

        // deleting it removes the reply's entry
        details.findViewById(R.id.notification_details_delete).performClick();
        answerPopup(details, details.getString(R.string.are_you_sure_you_want_to_delete_pupup_title), R.id.popup_left_button);
        waitFor("the screen to close", details::isFinishing, 20);
        // Deleting removes the UserNotification linked to the reply.
        assertEquals(0, Backend.find("UserNotification", json("reply_obj", pointer("InfoReply", r.replyId))).length());
    }

    @Test
    public void aRequestAwaitingItsReplyShowsAloneAndWarnsBeforeDeletion() {
        RepliedRequest.sent(false);
        NotificationResponseDetailsActivity details = open(dashboard(), 0, NotificationResponseDetailsActivity.class);
        // A request still waiting for its reply has no reply layout at all. Its request text is
        // the eighth visible text (index 7), after the label and answer pairs.
        assertNull(details.findViewById(R.id.notification_reply_layout));
        assertEquals(RepliedRequest.REQUEST_TEXT, texts(details.findViewById(R.id.upload_dynamic_fields_parent)).get(7));
        details.findViewById(R.id.notification_details_delete).performClick();
        // The warning for a pending request uses its own title. The right button cancels, so the
        // screen stays open.
        answerPopup(details, details.getString(R.string.are_you_sure_you_want_to_delete_pupup_title_pending), R.id.popup_right_button);
        assertFalse(details.isFinishing());
    }

    @Test
    public void aSecondRatingOrCommentIsRefusedWithTheCodesMessage() {
        RepliedRequest r = RepliedRequest.replied(false);
        NotificationResponseDetailsActivity details = open(dashboard(), 0, NotificationResponseDetailsActivity.class);
        // meanwhile the user rated and commented on the reply from another device
        Backend.restAs(RepliedRequest.session(), "POST", "classes/Rating", json("reply_obj", pointer("InfoReply", r.replyId),
                "professional_obj", pointer("Professional", r.profId), "rating", 5));
        Backend.restAs(RepliedRequest.session(), "POST", "classes/Comment", json("reply_obj", pointer("InfoReply", r.replyId),
                "professional_obj", pointer("Professional", r.profId), "message", "Thanks"));

        tap(details.findViewById(R.id.notification_details_prof_rating));
        RatePopup rate = overlay(details, RatePopup.class);
        rate.findViewById(R.id.rate_popup_image_two).performClick();
        rate.getPositiveButton().performClick();
        // The server refuses the second rating. The already-rated popup appears, and the button is
        // dimmed to 0.3.
        answerPopup(details, details.getString(R.string.notification_already_rated), R.id.popup_right_button);
        assertEquals(0.3f, details.findViewById(R.id.notification_details_prof_rating).getAlpha(), 0.01);

        tap(details.findViewById(R.id.notification_details_prof_comment));
        CommentPopup comment = overlay(details, CommentPopup.class);
        ((EditText) comment.findViewById(R.id.comment_popup_input_text_view)).setText("Again");
        comment.getSendButton().performClick();
        answerPopup(details, details.getString(R.string.notification_comment_sure_text).replace("##name##", RepliedRequest.PROFESSIONAL_NAME), R.id.popup_left_button);
        // The comment is confirmed first and then refused by the server, so the already-commented
        // popup follows the confirmation.
        answerPopup(details, details.getString(R.string.notification_already_commented), R.id.popup_right_button);
        assertEquals(0.3f, details.findViewById(R.id.notification_details_prof_comment).getAlpha(), 0.01);

        // Only the earlier rating of 5 and a single comment remain after both refusals.
        JSONArray ratings = Backend.find("Rating", json("reply_obj", pointer("InfoReply", r.replyId)));
        assertEquals(1, ratings.length());
        assertEquals(5, ratings.optJSONObject(0).optInt("rating"));
        assertEquals(1, Backend.find("Comment", json("reply_obj", pointer("InfoReply", r.replyId))).length());
    }

    /**
     * A clarification is offered (the button is lit) to a VIP, on a reply younger than four days, of a
     * professional who takes clarifications, when no clarification other than a rejected one was asked.
     * Otherwise the button is dimmed, and a tap on it says why.
     */
    @Test
    public void clarificationIsOfferedOnlyWhenTheChecksHold() {
        RepliedRequest.replied(false);
        // RepliedRequest.replied(false) makes the user non-VIP, so the refusal asks her to
        // subscribe. The first argument is only the assertion's message.
        assertEquals("not VIP", app().getString(R.string.please_subscribe_to_clarify), clarificationRefusal());

        RepliedRequest unable = RepliedRequest.replied(true);
        // Reducing the professional's abilities to RequestType1 alone makes the refusal name the
        // professional as unable to clarify.
        Backend.rest("PUT", "classes/Professional/" + unable.profId, json("abilities", new JSONArray().put("RequestType1")));
        assertEquals(app().getString(R.string.clarification_not_available_prof).replace("##name##", RepliedRequest.PROFESSIONAL_NAME), clarificationRefusal());

        RepliedRequest old = RepliedRequest.replied(true);
        // Backdating the reply by five days puts it past the four-day limit.
        old.backdateReply(5);
        assertEquals(app().getString(R.string.can_not_clarify_old_requests), clarificationRefusal());

        RepliedRequest r = RepliedRequest.replied(true);
        // Every check holds, so the button is lit and clarificationRefusal returns null.
        assertNull(clarificationRefusal());
        // clarifyElsewhere asks for a clarification outside this screen and returns the id of its
        // Clarification row, used below.
        String clarification = r.clarifyElsewhere();
        assertEquals("a clarification is pending", app().getString(R.string.already_clarified_this_request), clarificationRefusal());
        Backend.rest("PUT", "classes/Clarification/" + clarification, json("requestStatus", "REJECTED", "rejectText", "Unclear"));
        // Waiting for the RED UserNotification about the rejection ensures it has been handled
        // before the screen is opened again.
        RepliedRequest.waitForRow("UserNotification", json("clarification_obj", pointer("Clarification", clarification), "messageLevel", "RED"));
        assertNull("the clarification was rejected", clarificationRefusal());
    }

    /** The title of the popup that a tap on the dimmed clarification button shows, or null when the button is lit. */
    private String clarificationRefusal() {
        // Opening the screen anew on each call makes the button reflect the backend's latest rows.
        NotificationResponseDetailsActivity details = open(dashboard(), 0, NotificationResponseDetailsActivity.class);
        View button = details.findViewById(R.id.notification_details_prof_clarification_layout);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Full alpha means the button is lit. Any lower alpha means it is dimmed, and a tap shows
        // the reason as popup text.
        if (button.getAlpha() == 1f) {
            return null;
        }
        button.performClick();
        return popupText(details);
    }

    /**
     * Walks the view tree depth first and collects the text of visible TextViews in layout order.
     * Hidden TextViews are skipped, but ViewGroups are always descended, whatever their
     * visibility.
     */
    private static List<String> texts(ViewGroup parent) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                out.addAll(texts((ViewGroup) child));
            } else if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                out.add(((TextView) child).getText().toString());
            }
        }
        return out;
    }
}
