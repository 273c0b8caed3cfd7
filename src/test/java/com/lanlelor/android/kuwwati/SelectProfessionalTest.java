/*
 * Checks the professional list that the upload flow opens for RequestType5, using the Arabic
 * locale. Each test logs in a new user, seeds professionals through the backend's REST helpers and
 * opens the list. It then reads the rows through their view holders and presses rows and popup
 * buttons. The first test checks the ranking, the row contents and the offline confirmation. The
 * second walks follow and unfollow for an unavailable professional by watching backend rows and
 * the app's push channels.
 */
package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanlelor.android.adapters.SelectProfViewHolder;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.testing.Backend;
import com.parse.ParseObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;

/** The professionals offered for a request, ranked as the code ranks them, and following one there. */
@Config(qualifiers = "ar")
public class SelectProfessionalTest extends UserCase {

    @Test
    public void onlineComeFirstThenBusyOfflineAndUnavailableEachByRating() throws Exception {
        logInNewUser(0);
        // Every name gets this user's id as a suffix, so the list can be narrowed to this test's
        // professionals even when other professionals are also listed.
        String tag = " " + userId;
        // Online has a base price of 2 and a dynamic price of 3, and it gets two response-time
        // rows. Rated is left at the default price of 2.
        String online = offering("Online" + tag, json("onlineState", "ONLINE", "rating", 3, "RequestType5", 2,
                "RequestType5_dynamic", 3));
        offering("Rated" + tag, json("onlineState", "ONLINE", "rating", 1, "rating_RequestType5", 4.5));
        // Unknown has no onlineState at all, and it is still expected to rank after both online
        // rows.
        offering("Unknown" + tag, json("rating", 2));
        String busy = offering("Busy" + tag, json("onlineState", "ONLINE", "rating", 5));
        String offline = offering("Offline" + tag, json("onlineState", "OFFLINE", "rating", 5, "RequestType5", 4));
        offering("Away" + tag, json("onlineState", "ONLINE", "notAvailable", true, "rating", 5));
        // Retired is inactive, so it must be missing from the names asserted below.
        offering("Retired" + tag, json("onlineState", "ONLINE", "rating", 5, "isActive", false));
        for (int i = 0; i < 3; i++) { // the busy threshold of the configuration
            Backend.create("ProfessionalInfoRequest", json("professional_obj", pointer("Professional", busy),
                    "requestStatus", "PENDING"));
        }
        // Online gets response times of one hour and two hours; the row is then expected to show
        // the plural text for 2 hours.
        for (int seconds : new int[]{3600, 7200}) {
            Backend.create("ProfessionalResponseTime", json("professional_obj", pointer("Professional", online),
                    "requestType", "RequestType5", "responseTime", seconds));
        }

        SelectProfessionalActivtiy select = openSelection();
        RecyclerView list = select.findViewById(R.id.select_professional_list_view);
        List<String> names = new ArrayList<>();
        // Holders are read for every adapter position. Rows whose name lacks the tag are skipped,
        // and the tag is cut from the rest.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String name = ((SelectProfViewHolder) holderAt(list, i)).name.getText().toString();
            if (name.endsWith(tag)) {
                names.add(name.substring(0, name.length() - tag.length()));
            }
        }
        // Rated comes before Online even though its overall rating is lower (1 against 3); only
        // Rated has a per-type rating, 4.5. Busy, Offline and Away all have rating 5, yet they
        // come after the online rows.
        assertEquals(Arrays.asList("Rated", "Online", "Unknown", "Busy", "Offline", "Away"), names);

        SelectProfViewHolder row = rowOf(list, "Online" + tag);
        // The expected text is the digit 3 in Arabic-Indic form, because the test runs with the ar
        // qualifier.
        assertEquals("\u0663", row.batch.getText().toString()); // the dynamic price, being higher
        assertEquals(app().getResources().getQuantityString(R.plurals.hours_text, 2, 2), row.responseTime.getText().toString());
        assertEquals(R.drawable.shape_online_indicator_circle, imageOf(row.imageStatus));
        assertEquals(R.drawable.shape_busy_indicator_circle, imageOf(rowOf(list, "Busy" + tag).imageStatus));
        assertEquals(R.drawable.shape_unavailable_indicator_circle, imageOf(rowOf(list, "Away" + tag).imageStatus));

        // an offline professional answers later: the user is asked before choosing him
        row = rowOf(list, "Offline" + tag);
        assertEquals(R.drawable.shape_offline_indicator_circle, imageOf(row.imageStatus));
        row.view.performClick();
        // The expected popup text puts in the name and the unit plural for 4, which is Offline's
        // RequestType5 price. Pressing the left button confirms the choice.
        waitForPopup(select, app().getString(R.string.select_prof_text_offline).replace("##name##", "Offline" + tag)
                .replace("##price##", app().getResources().getQuantityString(R.plurals.unit_text, 4, "4")), 5)
                .getLeftButton().performClick();
        // Confirming ends the selection with RESULT_OK, and the result intent carries the chosen
        // professional's id.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
        assertEquals(offline, Shadows.shadowOf(select).getResultIntent().getStringExtra(Constants.PROFESSIONAL_ID));
    }

    @Test
    public void anUnavailableProfessionalIsFollowedUntilUnfollowed() throws Exception {
        logInNewUser(0);
        String name = "Away " + userId;
        String prof = offering(name, json("onlineState", "ONLINE", "notAvailable", true));
        SelectProfessionalActivtiy select = openSelection();
        RecyclerView list = select.findViewById(R.id.select_professional_list_view);

        // he can't be chosen; the user is offered to follow him
        SelectProfViewHolder row = rowOf(list, name);
        row.view.performClick();
        waitForPopup(select, app().getString(R.string.select_prof_text_unavailable_follow).replace("##name##", name), 5)
                .getLeftButton().performClick();
        // A single follow must leave exactly one FollowProfessional row and one
        // FollowProfessionalVoice row for this professional.
        waitFor("the follow rows", () -> follows("FollowProfessional", prof) == 1
                && follows("FollowProfessionalVoice", prof) == 1, 20);
        waitFor("the followed icon and voice channel", () -> followed(row, prof), 10);
        // Once he is followed, tapping the row shows a different popup, the one without the follow
        // offer.
        row.view.performClick();
        waitForPopup(select, app().getString(R.string.select_prof_text_unavailable).replace("##name##", name), 5)
                .getRightButton().performClick();

        for (int cycle = 0; cycle < 2; cycle++) { // the second unfollow deletes the rows of the second follow
            if (cycle > 0) {
                row.followButton.performClick();
                waitForPopup(select, app().getString(R.string.sure_want_follow), 5).getLeftButton().performClick();
                waitFor("the follow rows again", () -> follows("FollowProfessional", prof) == 1
                        && follows("FollowProfessionalVoice", prof) == 1, 20);
                waitFor("the followed icon and voice channel", () -> followed(row, prof), 10);
            }
            row.followButton.performClick();
            waitForPopup(select, app().getString(R.string.sure_want_unfollow), 5).getLeftButton().performClick();
            waitFor("no follow rows", () -> follows("FollowProfessional", prof) == 0
                    && follows("FollowProfessionalVoice", prof) == 0, 20);
            // Unfollowing must bring back the notify-me icon and must also drop the professional's
            // voice channel.
            waitFor("the follow icon and channel left", () -> imageOf(row.followImage) == R.drawable.prof_notify_me_icon
                    && !channels().contains("professional_voice_" + prof), 10);
        }

        // followed meanwhile from elsewhere: the server refuses a second follow (102) and the row shows it followed
        ParseObject elsewhere = new ParseObject("FollowProfessional");
        elsewhere.put("professional_obj", ParseObject.createWithoutData("Professional", prof));
        elsewhere.save();
        // Following from the row again must end with the followed icon and still only one row.
        row.followButton.performClick();
        waitForPopup(select, app().getString(R.string.sure_want_follow), 5).getLeftButton().performClick();
        waitFor("the followed icon", () -> imageOf(row.followImage) == R.drawable.prof_dont_notify_me_icon, 20);
        assertEquals(1, follows("FollowProfessional", prof));
    }

    /** The selection as UploadActivity opens it for RequestType5, once it lists the professionals. */
    private SelectProfessionalActivtiy openSelection() {
        UploadActivity upload = start(UploadActivity.class, new Intent(app(), UploadActivity.class)
                .putExtra(Constants.UPLOAD_TYPE, UploadEnum.RequestType5));
        // The request text goes into the third dynamic field (index 2) before a professional is
        // chosen.
        ViewGroup fields = upload.findViewById(R.id.upload_dynamic_fields_parent);
        ((EditText) fields.getChildAt(2).findViewById(R.id.service_type_text)).setText("Is it the right job?");
        return chooseProfessional(upload);
    }

    /** The row shows him followed and the voice follow has come back to the app. */
    private static boolean followed(SelectProfViewHolder row, String prof) {
        // The row counts as followed only when both the icon and the subscribed voice channel
        // agree.
        return imageOf(row.followImage) == R.drawable.prof_dont_notify_me_icon
                && channels().contains("professional_voice_" + prof);
    }

    private static int imageOf(ImageView view) {
        // The result is the resource id the drawable was loaded from, so it can be compared
        // directly with R.drawable ids.
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A professional offering RequestType5, at 2 unless fields give his price. */
    private String offering(String name, JSONObject fields) throws Exception {
        // This writes into the caller's JSONObject. An explicit price, such as Offline's 4, is
        // left as it is.
        if (!fields.has("RequestType5")) {
            fields.put("RequestType5", 2);
        }
        return professional(name, fields);
    }
}
