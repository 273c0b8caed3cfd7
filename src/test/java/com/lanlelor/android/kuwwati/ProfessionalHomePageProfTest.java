/*
 * Tests the professional's home page: how pending requests are ordered, how the filter popup
 * switches between pending, closed and rejected lists, how the status popups write the online,
 * unavailable and call states to the server, and how a blocking request is enforced. Each test
 * builds its data through ProfessionalRun and direct REST calls, then drives the screen by clicks.
 * Server effects are read back with pro.row() inside waitFor, because the screen saves them
 * asynchronously.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.widgets.Popup;
import com.lanlelor.android.widgets.RequestFilterPopup;
import com.lanlelor.android.widgets.StatusPopup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

public class ProfessionalHomePageProfTest extends ProfessionalCase {

    private static RecyclerView list(ProfessionalHomePageActivity home) {
        return (RecyclerView) home.findViewById(R.id.prof_dashboard_list_view);
    }

    /**
     * Opens the funnel, picks a filter, and asserts that picking one closes the filter popup.
     */
    private static void filter(ProfessionalHomePageActivity home, int choice) {
        home.findViewById(R.id.prof_dashboard_funnel).performClick();
        overlay(home, RequestFilterPopup.class).findViewById(choice).performClick();
        assertNull(overlay(home, RequestFilterPopup.class));
    }

    @Test
    public void theStartListsPendingRequestsOldestFirstWithVipsOnTop() {
        ProfessionalRun pro = ProfessionalRun.create(null);
        pro.request(ProfessionalRun.newClient("omar"), "omar khalil");
        String vip = ProfessionalRun.newClient("lina");
        ProfessionalRun.vip(vip);
        // Lina is made VIP before her request, which is created second.
        pro.request(vip, "lina saad");
        pro.request(ProfessionalRun.newClient("karim"), "karim nasser");

        logIn(pro.email, ProfessionalRun.PASSWORD);
        // This test reaches the home page through the Splash screen after logging in, rather than
        // by starting it directly.
        ProfessionalHomePageActivity home = next(start(Splash.class), ProfessionalHomePageActivity.class, 40);
        // The VIP is listed first, then the others by creation time: Omar before Karim.
        showing(list(home), "Lina", "Omar", "Karim");
    }

    @Test
    public void theFiltersShowTheClosedAndTheRejectedRequests() {
        ProfessionalRun pro = ProfessionalRun.create(null);
        String omar = ProfessionalRun.newClient("omar");
        ProfessionalRun.vip(omar);
        JSONObject answered = pro.request(omar, "omar khalil");
        JSONObject rejected = pro.request(ProfessionalRun.newClient("lina"), "lina saad");
        pro.request(ProfessionalRun.newClient("karim"), "karim nasser");
        pro.answer(answered);
        // One request is rejected outright, and Omar's answered request then has its clarification
        // rejected.
        ProfessionalRun.reject(rejected, "no photo");
        pro.clarificationRejected(omar, answered);

        ProfessionalHomePageActivity home = home(pro);
        // Only Karim's request is still pending.
        showing(list(home), "Karim");
        filter(home, R.id.closed);
        showing(list(home), "Omar");
        filter(home, R.id.rejected);
        // The rejected list holds the rejected clarification, titled with the full name, and
        // Lina's rejected request.
        showing(list(home), "Omar Khalil", "Lina");
        filter(home, R.id.pending);
        showing(list(home), "Karim");
    }

    @Test
    public void theStatusPopupsSetTheStatusAndTheScreenReadsItBack() throws Exception {
        // The professional starts OFFLINE with two abilities, so both icons first show the offline
        // drawables.
        ProfessionalRun pro = ProfessionalRun.create(json("abilities", new JSONArray().put("RequestType1").put("RequestType12"),
                "onlineState", "OFFLINE"));
        ProfessionalHomePageActivity home = home(pro);
        ImageView status = (ImageView) home.findViewById(R.id.professional_status);
        ImageView callStatus = (ImageView) home.findViewById(R.id.professional_call_status);
        // The icons are compared by the resource id their drawable was created from.
        waitFor("the statuses the server holds", () -> drawn(status) == R.drawable.shape_status_offline
                && drawn(callStatus) == R.drawable.shape_voice_status_offline, 20);

        status.performClick();
        overlay(home, StatusPopup.class).getOnline().performClick();
        waitFor("the professional to be online", () -> "ONLINE".equals(pro.row().optString("onlineState")), 20);

        // unavailable, after the question, for the duration the dialog offers first: one day
        status.performClick();
        overlay(home, StatusPopup.class).getUnavailable().performClick();
        assertEquals(home.getString(R.string.prof_unavailable_sure), popupTitle(home));
        overlay(home, Popup.class).getLeftButton().performClick();
        // Pressing done without touching the pickers takes the first duration offered, which is
        // stored as 24 hours with the description "1 - Days".
        ShadowDialog.getLatestDialog().findViewById(R.id.prof_unavailable_done).performClick();
        assertEquals(R.drawable.shape_status_unavailable, drawn(status));
        waitFor("the professional to be unavailable for a day", () -> {
            JSONObject p = pro.row();
            return p.optBoolean("notAvailable") && p.optInt("hours") == 24 && "1 - Days".equals(p.optString("unavailableDescription"))
                    && "OFFLINE".equals(p.optString("onlineState"));
        }, 20);

        callStatus.performClick();
        overlay(home, StatusPopup.class).getOnline().performClick();
        // The call icon changes at once, before the server write that the wait then checks.
        assertEquals(R.drawable.shape_voice_status_online, drawn(callStatus));
        waitFor("the professional to take calls", () -> pro.row().optBoolean("availableForCall"), 20);

        // 50 days turned into hours: the picker shows at most 24, and 24 hours are sent
        status.performClick();
        overlay(home, StatusPopup.class).getUnavailable().performClick();
        overlay(home, Popup.class).getLeftButton().performClick();
        Dialog duration = ShadowDialog.getLatestDialog();
        // The value is set before the type, and with type 1 the saved result is "24 - Hours".
        turn(duration.findViewById(R.id.prof_unavailable_value_picker), 50);
        turn(duration.findViewById(R.id.prof_unavailable_type_picker), 1);
        duration.findViewById(R.id.prof_unavailable_done).performClick();
        waitFor("the professional to be unavailable for 24 hours", () -> pro.row().optInt("hours") == 24
                && "24 - Hours".equals(pro.row().optString("unavailableDescription")), 20);
    }

    /** Turns a picker to a value as the user's swipe does, which tells its listener. */
    private static void turn(View picker, int value) throws Exception {
        // Public setValue does not call the change listener, so the private method that takes a
        // notify flag is reached by reflection.
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        // Passing true makes the picker notify its listener, as a user's swipe does.
        setValue.invoke(picker, value, true);
    }

    @Test
    public void aBlockingRequestIsAnsweredBeforeTheOthers() {
        ProfessionalRun pro = ProfessionalRun.create(null);
        pro.request(ProfessionalRun.newClient("omar"), "omar khalil");
        JSONObject blocking = pro.request(ProfessionalRun.newClient("lina"), "lina saad");
        // The second request is marked blocking straight on the server.
        Backend.rest("PUT", "classes/ProfessionalInfoRequest/" + blocking.optString("objectId"), json("isBlocking", true));

        ProfessionalHomePageActivity home = home(pro);
        RecyclerView list = showing(list(home), "Omar", "Lina");
        list.getChildAt(0).performClick();
        // Opening any other request first shows the answer-VIP-first popup and starts no screen.
        assertEquals(home.getString(R.string.answer_vip_first), popupTitle(home));
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
        overlay(home, Popup.class).getRightButton().performClick();
        list.getChildAt(1).performClick();
        // The blocking request opens normally, and its details screen must show Lina's name.
        ProfNotificationDetailsActivity details = next(home, ProfNotificationDetailsActivity.class, 5);
        assertEquals("lina", ((TextView) details.findViewById(R.id.notification_details_full_name)).getText().toString());
    }
}
