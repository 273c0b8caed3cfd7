/*
 * Tests the support form end to end. A user is created and logged in, the form is opened from the
 * drawer's help item, and what the web service received is read back from Backend.webServicePosts
 * and decoded. home() must run first in each test, because it sets the email and userId fields
 * that posts() filters on and that the assertions compare against. The failure tests turn the
 * service and fallback bases off inside try/finally, so that later tests find them up again.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.lanlelor.android.kuwwati.SettingsDrawerTest.helpItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The support form (ContactUsActivity) and the web-service layer under it (service/*: the POST to
 * SendContactUs, the one retry on the fallback base, the callback).
 */
public class ContactUsTest extends AppTest {

    /**
     * Set by home(); posts() calls email.equals, so posts() must not run before home().
     */
    private String email;
    private String userId;

    /**
     * Creates a user with a unique email and a complete profile and logs in, then starts from
     * Splash so that the home page is reached through the app's own flow.
     */
    private HomePageActivity home() {
        email = Backend.uniqueEmail("contact");
        userId = Backend.newUser(email, "secret1", true, Backend.json("fullname", "Contact User", "profileComplete", true));
        logIn(email, "secret1");
        return next(start(Splash.class), HomePageActivity.class, 40);
    }

    /** Opens the form as the drawer's help menu does. */
    private ContactUsActivity form() {
        // Item 1 of the drawer's help menu gives the intent the form is started with.
        return start(ContactUsActivity.class, helpItem(home(), 1));
    }

    @Test
    public void fromTheHelpMenuTheMessageReachesTheWebService() throws Exception {
        ContactUsActivity form = form();
        assertEquals("Contact User", text(form, R.id.input_name));
        assertEquals(email, text(form, R.id.input_email));
        // The en dash and é are multi-byte in UTF-8, so the byte-array encoding checked by
        // description() is exercised beyond ASCII.
        String message = "My answer never came – é";
        send(form, message);
        waitFor("the success popup", () -> form.getString(R.string.contact_us_succeeded).equals(popupTitle(form)), 30);

        List<JSONObject> posts = posts();
        assertEquals(1, posts.size());
        JSONObject post = posts.get(0);
        // "service" means the first base accepted the post and no fallback was used.
        assertEquals("service", post.getString("base"));
        JSONObject body = post.getJSONObject("body");
        assertEquals("Contact User", body.getString("Name"));
        assertEquals(userId, body.getString("UserId"));
        // With no error handed to the form, the body carries 0 and "UNDEFINED"; compare the 1111
        // in the last test.
        assertEquals(0, body.getInt("ErrorCode"));
        assertEquals("UNDEFINED", body.getString("ErrorMessage"));
        assertEquals(message, description(body));
        // the json header carries the same body
        assertEquals(body.toString(), post.getJSONObject("jsonHeader").toString());
        // A successful send clears the description.
        assertEquals("", text(form, R.id.contact_us_description));

        // confirming the popup leaves the form
        popup(form).getRightButton().performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() throws Exception {
        ContactUsActivity form = form();
        // The checks run in order: a name of only two characters, then an empty email, then a
        // malformed email, then a short description. Each step fixes the field that failed before
        // it, so every toast shows the next check.
        setText(form, R.id.input_name, "ab");
        send(form, "A real question");
        assertEquals(form.getString(R.string.contact_us_invalid_name), ShadowToast.getTextOfLatestToast());
        setText(form, R.id.input_name, "Contact User");
        setText(form, R.id.input_email, "");
        send(form, "A real question");
        assertEquals(form.getString(R.string.contact_us_enter_email), ShadowToast.getTextOfLatestToast());
        setText(form, R.id.input_email, "contact@");
        send(form, "A real question");
        assertEquals(form.getString(R.string.contact_us_invalid_email), ShadowToast.getTextOfLatestToast());
        setText(form, R.id.input_email, email);
        send(form, "ab");
        assertEquals(form.getString(R.string.contact_us_invalid_description), ShadowToast.getTextOfLatestToast());
        // Gives any send that would run in the background time to reach the web service before the
        // test asserts that none did.
        runFor(1500);
        assertEquals(0, posts().size());
        assertNull(popupTitle(form));
    }

    @Test
    public void whenTheServiceFailsTheFallbackTakesTheMessage() throws Exception {
        ContactUsActivity form = form();
        // With the first base down, the single retry must go to the fallback base.
        Backend.webServiceDown("service", true);
        try {
            send(form, "Sent through the fallback");
            waitFor("the success popup", () -> form.getString(R.string.contact_us_succeeded).equals(popupTitle(form)), 30);
        } finally {
            Backend.webServiceDown("service", false);
        }
        List<JSONObject> posts = posts();
        assertEquals(1, posts.size());
        // The only recorded post came through "fallback", so the failed attempt at "service" left
        // no record.
        assertEquals("fallback", posts.get(0).getString("base"));
        assertEquals("Sent through the fallback", description(posts.get(0).getJSONObject("body")));
    }

    @Test
    public void whenTheFallbackFailsTooTheErrorPopupShowsAndTheTextStays() throws Exception {
        ContactUsActivity form = form();
        Backend.webServiceDown("service", true);
        Backend.webServiceDown("fallback", true);
        try {
            send(form, "Nobody hears this");
            waitFor("the error popup", () -> form.getString(R.string.error_occured).equals(popupTitle(form)), 30);
        } finally {
            Backend.webServiceDown("service", false);
            Backend.webServiceDown("fallback", false);
        }
        // The text stays in the form so the user can send it again.
        assertEquals("Nobody hears this", text(form, R.id.contact_us_description));
        // Neither base was up, so nothing was recorded for this user.
        assertEquals(0, posts().size());
        assertTrue(!form.isFinishing());
    }

    @Test
    @Config(qualifiers = "ar") // the requests are offered in Arabic
    public void theErrorCodeAScreenHandsOnArrivesAsItsNumber() throws Exception {
        HomePageActivity home = home();
        UploadActivity upload = start(UploadActivity.class, firstUploadScreen(home));
        // the request screen gives up on a request whose status stayed TEMPORARY, and offers to call us
        upload.showErrorPopup(null);
        // The left button offers to contact support, and it opens the form with the error details
        // in its intent.
        popup(upload).getLeftButton().performClick();
        ContactUsActivity form = next(upload, ContactUsActivity.class, 5);
        send(form, "The upload hung");
        waitFor("the success popup", () -> form.getString(R.string.contact_us_succeeded).equals(popupTitle(form)), 30);
        JSONObject body = posts().get(0).getJSONObject("body");
        // The error code arrives as the number 1111, together with its message text, rather than
        // as the defaults 0 and "UNDEFINED".
        assertEquals(1111, body.getInt("ErrorCode"));
        assertEquals("Fetching Upload Request Failed, status is still TEMPORARY", body.getString("ErrorMessage"));
        assertEquals(userId, body.getString("UserId"));
    }

    /** Taps the home grid's services until one opens the request screen; answers its intent. */
    private static Intent firstUploadScreen(HomePageActivity home) {
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.home_page_grid_view);
        waitFor("the services", () -> grid.getChildCount() > 0, 20);
        // Only the children already laid out are tried. Each getNextStartedActivity call takes one
        // intent off the queue, so intents from services that open other screens are dropped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            Intent started = Shadows.shadowOf(home).getNextStartedActivity();
            if (started != null && UploadActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        // Reached only when no tapped tile started UploadActivity.
        throw new AssertionError("no service opens the request screen");
    }

    private static void send(ContactUsActivity form, String description) {
        setText(form, R.id.contact_us_description, description);
        // The description is set before the click, so the form reads the new text when it
        // validates.
        form.findViewById(R.id.contact_us_send).performClick();
    }

    private static String text(ContactUsActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static void setText(ContactUsActivity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** The description as the form sends it: the UTF-8 bytes, each as a number 0..255. */
    private static String description(JSONObject body) throws Exception {
        // Description is a JSON array of byte values. Casting each int to byte maps 128..255 onto
        // negative bytes: é encodes as 195 and 169, which become -61 and -87 and decode back to é.
        JSONArray numbers = body.getJSONArray("Description");
        byte[] bytes = new byte[numbers.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) numbers.getInt(i);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** What the web-service stand-in got from this test's user. */
    private List<JSONObject> posts() throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        // Each recorded line is one post as JSON; posts without a body, or from another user's
        // email, are skipped, so other tests' posts don't count.
        for (String line : Backend.webServicePosts("SendContactUs")) {
            JSONObject post = new JSONObject(line);
            JSONObject body = post.optJSONObject("body");
            if (body != null && email.equals(body.optString("Email"))) {
                mine.add(post);
            }
        }
        return mine;
    }
}
