/*
 * Exercises the professional's request details screen end to end: reading a user's request,
 * recording a voice reply or clarification answer and sending it, and checking what the backend
 * and the user then see. open logs the professional in, waits for the home list to show the given
 * row titles and opens the first row. Recording is simulated: speak writes a silent MP4 of the
 * given length into the file the recorder expects and advances the clock by as much. Results are
 * read back through Backend queries, some of them made with the client's own session.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.widgets.Popup;
import com.lanlelor.android.widgets.RecorderWithPause;
import com.lanlelor.android.widgets.RequestImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The shadow is installed for every test here, so the recorder can read durations from the silent
 * MP4 files these tests write.
 */
@Config(shadows = Mp4DurationRetriever.class)
public class ProfNotificationDetailsProfTest extends ProfessionalCase {

    /** The professional's home page, then the request in its first row, as he opens it. */
    private ProfNotificationDetailsActivity open(ProfessionalRun pro, String... rows) {
        ProfessionalHomePageActivity home = home(pro);
        // The first row is clicked only after the list shows exactly the given titles, in that
        // order.
        showing((RecyclerView) home.findViewById(R.id.prof_dashboard_list_view), rows).getChildAt(0).performClick();
        return next(home, ProfNotificationDetailsActivity.class, 5);
    }

    private static RecorderWithPause recorder(ProfNotificationDetailsActivity details) {
        return (RecorderWithPause) details.findViewById(R.id.prof_notification_write_reply_upload_recorder);
    }

    /** The microphone's part of a recording run: MediaRecorder (a shadow here) writes nothing itself. */
    private static void speak(RecorderWithPause recorder, int run, int seconds) {
        // Each recording run has its own file: the recorder's name with ".m4a" removed, then the
        // run number, then ".m4a"; for example "voice.m4a" and run 2 give "voice2.m4a".
        try (FileOutputStream out = new FileOutputStream(recorder.audioFileName.replace(".m4a", "") + run + ".m4a")) {
            out.write(Mp4DurationRetriever.silence(seconds));
        } catch (IOException e) {
            // A failed write is rethrown unchecked, so the test fails at once rather than sending
            // an empty recording.
            throw new IllegalStateException(e);
        }
        // The clock is moved by the same number of seconds, so the recorder's own timing matches
        // the file's length.
        advance(Duration.ofSeconds(seconds));
    }

    /** Records that long on the reply recorder and sends the reply while still recording. */
    private static void recordAndSend(ProfNotificationDetailsActivity details, int seconds) {
        // The first click on record/stop starts run 1, which speak then fills.
        recorder(details).findViewById(R.id.recorder_record_stop).performClick();
        speak(recorder(details), 1, seconds);
        // Send is pressed without stopping, so the screen itself has to handle a recording still
        // in progress.
        details.findViewById(R.id.prof_write_reply_send_reply_button).performClick();
    }

    private static JSONArray replies(JSONObject mirror) {
        // Replies are looked up through their pointer to the request's objectId.
        return Backend.find("ProfessionalInfoReply", json("professionalInfoRequest_obj",
                pointer("ProfessionalInfoRequest", mirror.optString("objectId"))));
    }

    @Test
    public void aReplyOfAMinuteReachesTheUserAndAShorterOneIsRefused() throws Exception {
        ProfessionalRun pro = ProfessionalRun.create(null);
        String client = ProfessionalRun.newClient("omar");
        byte[] voice = Mp4DurationRetriever.silence(5);
        // The request carries a voice file of 5 seconds of silence and a picture read from the
        // app's own drawable resources.
        JSONObject mirror = pro.request(client, "omar khalil", json("requestVoice", Backend.file("audio.m4a", voice, "audio/mp4"),
                "requestPic1", Backend.file("image_one.jpg", Files.readAllBytes(Paths.get("src/main/res/drawable/dashboard_professional.png")), "image/jpeg")));
        ProfNotificationDetailsActivity details = open(pro, "Omar");

        // the request's data, picture and voice
        assertEquals("omar", ((TextView) details.findViewById(R.id.notification_details_full_name)).getText().toString());
        RequestImage picture = (RequestImage) details.findViewById(R.id.prof_notification_request_imaeg_one);
        // The picture counts as loaded once it is visible and clickable.
        waitFor("the request's picture", () -> picture.getVisibility() == View.VISIBLE && picture.hasOnClickListeners(), 20);
        File userVoice = new File(app().getDir(Constants.AUDIO, Context.MODE_PRIVATE), Constants.PLAYER_USER_AUDIO_FILE_NAME);
        // The user's voice is taken as downloaded once the local file is exactly as long as the
        // uploaded bytes.
        waitFor("the request's voice", () -> userVoice.length() == voice.length, 20);

        // Thirty seconds is too short, so the screen must show the too-short popup, and the right
        // button dismisses it.
        recordAndSend(details, 30);
        assertEquals(details.getString(R.string.prof_reply_reply_short), popupTitle(details));
        overlay(details, Popup.class).getRightButton().performClick();

        // the recording goes on for another 31 s, then it is sent
        View record = recorder(details).findViewById(R.id.recorder_record_stop);
        record.performClick();
        // Pressing record/stop on a recording that has been stopped asks whether to stop or
        // continue; the right button is taken as continuing, since run 2 follows.
        assertEquals(details.getString(R.string.recorder_stop_or_continue), popupTitle(details));
        overlay(details, Popup.class).getRightButton().performClick();
        speak(recorder(details), 2, 31);
        record.performClick();
        // The reply sent here lasts 30 + 31 = 61 seconds, which the recordingTime check below
        // requires.
        details.findViewById(R.id.prof_write_reply_send_reply_button).performClick();
        waitFor("the reply to be sent", () -> details.getString(R.string.prof_reply_upload_complete).equals(popupTitle(details)), 30);

        JSONArray replies = replies(mirror);
        assertEquals(1, replies.length());
        assertTrue(replies.optJSONObject(0).optDouble("recordingTime") >= 61);
        // Sending the reply must move the request to CLOSED on the server.
        ProfessionalRun.awaitStatus(mirror, "CLOSED");

        // the user finds the answer on his dashboard, with the voice recorded here
        JSONArray news = Backend.restAs(Backend.sessionOf(client, ProfessionalRun.PASSWORD), "GET", "classes/UserNotification?include=reply_obj&where="
                + URLEncoder.encode(json("notificationType", "ReplyMessage").toString(), "UTF-8"), null).optJSONArray("results");
        // The query runs with the client's session and asks for ReplyMessage notifications with
        // reply_obj included; exactly one must exist.
        assertEquals(1, news.length());
        // Its voice file must have the same name as the reply saved above, so the user hears the
        // recording made here.
        assertEquals(replies.optJSONObject(0).optJSONObject("voice").optString("name"),
                news.optJSONObject(0).optJSONObject("reply_obj").optJSONObject("voice").optString("name"));
    }

    @Test
    @Config(qualifiers = "ar")
    public void anArabicProfessionalAnswersAClarificationAndTheUserGetsIt() throws Exception {
        // Both the professional's stored language and the device qualifier are Arabic.
        ProfessionalRun pro = ProfessionalRun.create(json("appLanguage", "ar"));
        String client = ProfessionalRun.newClient("omar");
        ProfessionalRun.vip(client);
        JSONObject mirror = pro.request(client, "omar khalil");
        pro.answer(mirror);
        // The request is answered first, and only then can the client ask for a clarification;
        // clarify returns that clarification's objectId.
        String clarification = pro.clarify(client, mirror);
        // Here the row to wait for carries the full name, "Omar Khalil".
        ProfNotificationDetailsActivity details = open(pro, "Omar Khalil");

        assertEquals(View.VISIBLE, details.findViewById(R.id.prof_notification_clarification_layout).getVisibility());
        assertEquals("and next year?", ((TextView) details.findViewById(R.id.prof_notification_user_clarification_text)).getText().toString());
        RecorderWithPause recorder = (RecorderWithPause) details.findViewById(R.id.prof_notification_clarification_prof_recorder);
        // The clarification has its own recorder, separate from the reply recorder, and is sent
        // with its own button.
        recorder.findViewById(R.id.recorder_record_stop).performClick();
        speak(recorder, 1, 20);
        details.findViewById(R.id.prof_write_reply_send_clarification_button).performClick();
        waitFor("the answer to be sent", () -> details.getString(R.string.prof_reply_upload_complete).equals(popupTitle(details)), 30);

        // the user finds the answer on his dashboard, with the voice recorded here
        JSONArray saved = Backend.find("ProfessionalClarificationReply", json("professionalClarification_obj",
                Backend.find("Clarification", json("objectId", clarification)).optJSONObject(0).optJSONObject("professionalClarification_obj")));
        assertEquals(1, saved.length());
        JSONArray news = Backend.restAs(Backend.sessionOf(client, ProfessionalRun.PASSWORD), "GET", "classes/UserNotification?include=clarificationReply_obj&where="
                + URLEncoder.encode(json("notificationType", "ReplyMessage", "clarification_obj", pointer("Clarification", clarification)).toString(), "UTF-8"), null).optJSONArray("results");
        assertEquals(1, news.length());
        assertEquals(saved.optJSONObject(0).optJSONObject("voice").optString("name"),
                news.optJSONObject(0).optJSONObject("clarificationReply_obj").optJSONObject("voice").optString("name"));
    }

    @Test
    public void aSecondAnswerIsRefused() {
        ProfessionalRun pro = ProfessionalRun.create(null);
        JSONObject mirror = pro.request(ProfessionalRun.newClient("omar"), "omar khalil");
        ProfNotificationDetailsActivity details = open(pro, "Omar");
        // The request is answered by another route after the screen has opened, so the screen
        // still offers a reply form.
        pro.answer(mirror);

        // Sixty-one seconds passes the length check, so the refusal can only come from the
        // existing answer.
        recordAndSend(details, 61);
        waitFor("the refusal", () -> details.getString(R.string.prof_reply_already_uploaded).equals(popupTitle(details)), 30);
        // The refused send must not add a second reply.
        assertEquals(1, replies(mirror).length());
    }

    @Test
    public void theOldResponsesAreTheLastThreeClosedWithThatUser() {
        ProfessionalRun pro = ProfessionalRun.create(null);
        String omar = ProfessionalRun.newClient("omar");
        // Four requests from Omar are answered, so he has more closed requests than the old
        // responses list shows.
        for (int i = 0; i < 4; i++) {
            pro.answer(pro.request(omar, "omar khalil"));
        }
        // Lina's closed request must not appear among Omar's old responses.
        pro.answer(pro.request(ProfessionalRun.newClient("lina"), "lina saad"));
        // The only pending request, which is the one that gets opened.
        pro.request(omar, "omar khalil");
        ProfNotificationDetailsActivity details = open(pro, "Omar");

        details.findViewById(R.id.prof_notification_old_request_text).performClick();
        DashboardActivity old = next(details, DashboardActivity.class, 5);
        // Three "Omar" rows: the last three closed requests with him, out of four.
        showing((RecyclerView) old.findViewById(R.id.dashboard_list_view), "Omar", "Omar", "Omar").getChildAt(0).performClick();
        ProfNotificationDetailsActivity closed = next(old, ProfNotificationDetailsActivity.class, 5);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.prof_notification_reply_layout).getVisibility());
        // A closed request shows its reply and hides the form for writing a new one.
        assertEquals(View.GONE, closed.findViewById(R.id.prof_notification_write_reply_layout).getVisibility());
    }
}
