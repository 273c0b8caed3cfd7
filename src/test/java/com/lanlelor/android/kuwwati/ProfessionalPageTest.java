/*
 * Covers the professional page, ProfsActivity, reached three ways: from the info button in the
 * professional selection, from an intent with its extras, and from a drawer entry. Each test first
 * writes its rows to the backend, then drives the screens with the inherited start, next, holderAt
 * and waitFor helpers. Most checks poll, because the screens fill in as backend answers arrive.
 * The first test checks the page's texts, abilities, voice note, comment and gallery, plus the
 * picture and detail viewers. The second follows and unfollows twice, checking rows and push
 * channels each time. The third checks that only active professionals reach the carousel and that
 * a video opens.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanlelor.android.adapters.ProfsCarouselAdapter;
import com.lanlelor.android.adapters.ProfsGalleryAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.testing.Backend;
import com.parse.ParseFile;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A professional's page, with its image viewers, and following him there. */
@Config(qualifiers = "ar")
public class ProfessionalPageTest extends UserCase {

    @Test
    public void fromTheSelectionThePageShowsHimHisVoiceGalleryAndComments() throws Exception {
        // Sets the userId and email fields used below. userId makes the professional's name
        // unique, so rowOf and the carousel find only this test's rows.
        logInNewUser(0);
        String name = "Nour " + userId;
        // Only the returned file URL is kept; it becomes the proVoiceNote field.
        String voice = Backend.file("intro.m4a", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, "audio/mp4").getString("url");
        // Three abilities are stored, but the page is expected to list only the RequestType5 and
        // RequestType12 names.
        String prof = professional(name, json("description", "Twenty years of answers", "rating", 4.25,
                "abilities", new JSONArray().put("RequestType5").put("RequestType10").put("RequestType12"),
                "proVoiceNote", voice));
        // Five rows titled Work 1 to Work 5. The page shows four of them, the full gallery shows
        // all five, and the newest, Work 5, is at position 0.
        for (int i = 1; i <= 5; i++) {
            Backend.create("ProfessionalGallery", json("professional_obj", pointer("Professional", prof), "title", "Work " + i,
                    "description", "About work " + i, "image", Backend.file("work.png", Backend.PNG, "image/png")));
        }
        // Switches sessions while it runs and ends logged in as this user again, which the screens
        // below need.
        commentOn(prof, email, "Clear and kind");

        // the page opens from the selection's info button, on the way of a request from the home page
        HomePageActivity home = start(HomePageActivity.class);
        RecyclerView grid = home.findViewById(R.id.home_page_grid_view);
        // More than four items must be loaded, because position 4 is clicked next.
        waitFor("the services", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 4, 30);
        holderAt(grid, 4).itemView.performClick();
        UploadActivity upload = next(home, UploadActivity.class, 10);
        ViewGroup fields = upload.findViewById(R.id.upload_dynamic_fields_parent);
        ((EditText) fields.getChildAt(2).findViewById(R.id.service_type_text)).setText("Is it the right job?");
        SelectProfessionalActivtiy select = chooseProfessional(upload);
        // The info button opens the page itself instead of choosing the professional for the
        // request.
        rowOf(select.findViewById(R.id.select_professional_list_view), name).info.performClick();
        ProfsActivity page = next(select, ProfsActivity.class, 5);

        // The main layout only turns visible once the professional's row has loaded.
        waitFor("the page", () -> page.findViewById(R.id.profs_main_layout).getVisibility() == View.VISIBLE, 30);
        assertEquals(name, page.getSupportActionBar().getTitle().toString());
        assertEquals(name, text(page, R.id.profs_description_prof_name));
        assertEquals("Twenty years of answers", text(page, R.id.profs_page_description_description));
        assertEquals("\u0664.\u0662\u0665", text(page, R.id.professional_rate));
        ViewGroup abilities = page.findViewById(R.id.profs_page_ability_layout);
        List<String> shown = new ArrayList<>();
        // Reads the ability texts in the order the layout holds them, so the comparison below also
        // checks their order.
        for (int i = 0; i < abilities.getChildCount(); i++) {
            shown.add(((TextView) abilities.getChildAt(i).findViewById(R.id.prof_ability_text)).getText().toString());
        }
        // never the clarification; the voice call as the configuration enables it
        assertEquals(java.util.Arrays.asList(app().getString(R.string.ability_5_name), app().getString(R.string.ability_12_name)), shown);
        waitFor("the voice note", () -> page.findViewById(R.id.recorder_play_pause).getVisibility() == View.VISIBLE, 20);
        ViewGroup comments = page.findViewById(R.id.profs_comments_parent_layout);
        // Exactly one comment is expected: the one commentOn made through the request, reply and
        // comment chain.
        waitFor("the comment", () -> comments.getChildCount() == 1, 20);
        assertEquals("sara", ((TextView) comments.findViewById(R.id.comment_name)).getText().toString());
        assertEquals("Clear and kind", ((TextView) comments.findViewById(R.id.comment_comment)).getText().toString());

        // the gallery shows the last four; the fourth opens them all
        RecyclerView gallery = page.findViewById(R.id.prof_gallery_recycler_view);
        // The count must settle at four even though five gallery rows exist.
        waitFor("the gallery", () -> gallery.getAdapter() != null && gallery.getAdapter().getItemCount() == 4, 20);
        ProfsGalleryAdapter.ViewHolder last = (ProfsGalleryAdapter.ViewHolder) holderAt(gallery, 0);
        // The fourth tile carries the visible overlay text and opens the whole gallery instead of
        // one work.
        ProfsGalleryAdapter.ViewHolder more = (ProfsGalleryAdapter.ViewHolder) holderAt(gallery, 3);
        assertEquals(View.VISIBLE, more.text.getVisibility());
        more.image.performClick();
        ProfGalleryActivity all = next(page, ProfGalleryActivity.class, 5);
        // ProfGalleryActivity sets its list as the only content view, so the list is child 0 of
        // android.R.id.content.
        RecyclerView allList = (RecyclerView) ((ViewGroup) all.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("the whole gallery", () -> allList.getAdapter() != null && allList.getAdapter().getItemCount() == 5, 20);
        // The gallery intent was already taken by next above, so the next activity started from
        // the page is this work's detail screen.
        last.image.performClick();
        GalleryImageDetailsActivity work = next(page, GalleryImageDetailsActivity.class, 5);
        assertEquals("Work 5", text(work, R.id.gallery_item_details_title));
        assertEquals("About work 5", text(work, R.id.gallery_item_details_description));
        waitFor("the work's picture", () -> pictureShown(work), 20);

        // his picture full screen
        page.findViewById(R.id.profs_video_layout).performClick();
        ImageDetailsActivity image = next(page, ImageDetailsActivity.class, 5);
        // The page hands the viewer a backend file URL for his picture, so the viewer loads it
        // from the backend's files path.
        assertTrue(image.getIntent().getStringExtra(Constants.IMAGE_DETAILS_URL).startsWith(Backend.PARSE + "files/"));
        waitFor("his picture", () -> pictureShown(image), 20);
    }

    @Test
    public void theUserFollowsAProfessionalFromHisPageAndUnfollowsHim() throws Exception {
        logInNewUser(0);
        String prof = professional("Nour " + userId, json());
        // Opens the page directly, with the id and name extras the selection would pass, skipping
        // the navigation.
        ProfsActivity page = start(ProfsActivity.class, new Intent(app(), ProfsActivity.class)
                .putExtra(Constants.PROFESSIONAL_OBJECT_ID, prof).putExtra(Constants.PROFESSIONAL_NAME, "Nour " + userId));
        View follow = page.findViewById(R.id.profs_follow_me_button);
        // Both conditions are needed: the button may be visible before the follow state has loaded
        // and set its text.
        waitFor("the follow button", () -> follow.getVisibility() == View.VISIBLE
                && app().getString(R.string.follow).equals(text(page, R.id.profs_follow_me_text)), 30);

        for (int cycle = 0; cycle < 2; cycle++) { // the second unfollow deletes the rows of the second follow
            follow.performClick();
            // The left popup button confirms. The same pattern is used for unfollowing at the
            // second popup.
            waitForPopup(page, app().getString(R.string.sure_want_follow), 5).getLeftButton().performClick();
            waitFor("following", () -> app().getString(R.string.dont_follow).equals(text(page, R.id.profs_follow_me_text)), 20);
            // Exactly one row of each class. On the second cycle this also shows that the first
            // unfollow left no rows behind.
            waitFor("the follow rows", () -> follows("FollowProfessional", prof) == 1 && follows("FollowProfessionalVoice", prof) == 1, 20);
            // channels() reads the installation's push subscriptions, which must gain both the
            // general and the voice channel of this professional.
            waitFor("the professional's push channels", () -> channels().contains("professional_" + prof)
                    && channels().contains("professional_voice_" + prof), 10);

            follow.performClick();
            waitForPopup(page, app().getString(R.string.sure_want_unfollow), 5).getLeftButton().performClick();
            waitFor("not following", () -> app().getString(R.string.follow).equals(text(page, R.id.profs_follow_me_text)), 20);
            waitFor("no follow rows", () -> follows("FollowProfessional", prof) == 0 && follows("FollowProfessionalVoice", prof) == 0, 20);
            waitFor("the channels left", () -> !channels().contains("professional_" + prof)
                    && !channels().contains("professional_voice_" + prof), 10);
        }
    }

    @Test
    public void fromTheDrawerAllActiveProfessionalsAreInTheCarouselAndAVideoPlays() throws Exception {
        logInNewUser(0);
        String active = "Nour " + userId;
        // The returned URL becomes proVideo, and the VideoView's URI is later checked against it.
        String video = Backend.file("intro.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, "video/mp4").getString("url");
        professional(active, json("rating", 5, "proVideo", video));
        // Its second word is also userId, so the count of exactly one below proves it was left out
        // of the carousel.
        professional("Sami " + userId, json("isActive", false));
        HomePageActivity home = start(HomePageActivity.class);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        RecyclerView settings = home.findViewById(R.id.settings_list_recycler);
        waitFor("the settings", () -> settings.getAdapter() != null, 20);
        // The first drawer settings entry leads to ProfsActivity with its carousel.
        holderAt(settings, 0).itemView.performClick();
        ProfsActivity page = next(home, ProfsActivity.class, 5);

        RecyclerView carousel = page.findViewById(R.id.multi_item_carousel);
        waitFor("the carousel", () -> carousel.getAdapter() != null && carousel.getAdapter().getItemCount() > 0, 30);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < carousel.getAdapter().getItemCount(); i++) {
            names.add(((ProfsCarouselAdapter.ViewHolder) holderAt(carousel, i)).text.getText().toString());
        }
        // the carousel shows the second word of each name: the active one once, the inactive one not
        assertEquals(1, names.stream().filter(userId::equals).count());
        ((ProfsCarouselAdapter.ViewHolder) holderAt(carousel, names.indexOf(userId))).image.performClick();
        assertEquals(active, text(page, R.id.profs_description_prof_name));

        // his video plays where his picture would be
        assertEquals(View.VISIBLE, page.findViewById(R.id.profs_video_layout_play).getVisibility());
        page.findViewById(R.id.profs_video_layout).performClick();
        VideoActivity player = next(page, VideoActivity.class, 5);
        // VideoActivity's content holds a container whose first child is the VideoView.
        VideoView videoView = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(video, Shadows.shadowOf(videoView).getVideoURIString());
        // Robolectric never prepares media on its own, so the prepared callback is invoked here
        // before playback and the hidden loader are asserted.
        Shadows.shadowOf(videoView).getOnPreparedListener().onPrepared(null); // the device's player is ready
        assertTrue(videoView.isPlaying());
        assertFalse(player.loader.isShowing);
    }

    /**
     * A comment of the logged-in user on the professional, the way one comes: her request, his voice
     * answer from his own account, then her comment on it. She is logged in again after.
     */
    private void commentOn(String prof, String email, String message) throws Exception {
        // A separate account is linked through professional_obj, so a reply saved with its session
        // counts as the professional's.
        String proEmail = Backend.uniqueEmail("pro");
        Backend.newUser(proEmail, PW, true, json("fullname", "nour", "professional_obj", pointer("Professional", prof)));
        // Saved with the current session, so the request belongs to the logged-in user.
        ParseObject request = new ParseObject("InfoRequest");
        request.put("professional_obj", ParseObject.createWithoutData("Professional", prof));
        request.put("requestType", "RequestType5");
        request.put("appLanguage", "ar");
        request.save();
        JSONObject[] mirror = new JSONObject[1];
        // A one-element array lets the lambda keep the row it found. The backend makes this
        // ProfessionalInfoRequest from the saved InfoRequest, so the loop polls until it exists.
        waitFor("the professional's copy", () -> (mirror[0] = first("ProfessionalInfoRequest",
                json("request_obj", pointer("InfoRequest", request.getObjectId())))) != null, 20);

        // The reply must be saved with the professional's session.
        logIn(proEmail, PW);
        ParseObject reply = new ParseObject("ProfessionalInfoReply");
        reply.put("professionalInfoRequest_obj", ParseObject.createWithoutData("ProfessionalInfoRequest", mirror[0].getString("objectId")));
        reply.put("voice", new ParseFile("reply.m4a", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        reply.put("recordingTime", 3);
        reply.save();
        JSONObject[] answer = new JSONObject[1];
        // The backend makes the InfoReply linked to the original request once the reply is saved;
        // its objectId is what the comment points at.
        waitFor("the answer", () -> (answer[0] = first("InfoReply", json("request_obj", pointer("InfoRequest", request.getObjectId())))) != null, 20);

        // The comment is saved with the user's session, and the caller expects to be logged in as
        // her afterwards.
        logIn(email, PW);
        ParseObject comment = new ParseObject("Comment");
        comment.put("reply_obj", ParseObject.createWithoutData("InfoReply", answer[0].getString("objectId")));
        comment.put("message", message);
        comment.put("appLanguage", "ar");
        comment.save();
    }

    /**
     * Returns null when nothing matches, which keeps the waitFor conditions above polling.
     */
    private static JSONObject first(String className, JSONObject where) {
        JSONArray rows = Backend.find(className, where);
        return rows.length() > 0 ? rows.optJSONObject(0) : null;
    }

    /**
     * A non-null drawable means the viewer has finished loading its image.
     */
    private static boolean pictureShown(android.app.Activity viewer) {
        return ((ImageView) viewer.findViewById(R.id.image_details_image_no_scale)).getDrawable() != null;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
