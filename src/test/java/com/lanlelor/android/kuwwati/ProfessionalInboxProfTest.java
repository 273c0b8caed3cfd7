package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.kuwwati.ProfessionalRun.overlay;
import static com.lanlelor.android.kuwwati.ProfessionalRun.popupTitle;
import static com.lanlelor.android.kuwwati.ProfessionalRun.titles;
import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.widgets.Popup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;

public class ProfessionalInboxProfTest extends AppTest {

    /** Frames only as the clock moves: the loader's endless animation would never let idle() end. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** A message from the operator to the professionals, read by those the ACL names ("*" for all). */
    private static String message(String title, String readerId, boolean canDelete) {
        return Backend.create("UserNotification", json("notificationType", "ProfessionalMessage", "messageLevel", "NEUTRAL",
                "title", title, "message", title, "longDescription", title + ": details", "appLanguage", "en",
                "canDelete", canDelete, "ACL", json(readerId, json("read", true))));
    }

    @Test
    public void theInboxShowsHisMessagesSinceHeJoinedAndOneIsDeleted() {
        message("Old news", "*", false);
        ProfessionalRun pro = ProfessionalRun.create(null);
        message("Welcome", "*", false);
        message("Not yours", ProfessionalRun.create(null).userId(), false);
        String mine = message("Payment day", pro.userId(), true);

        pro.logIn();
        ProfessionalHomePageActivity home = start(ProfessionalHomePageActivity.class);
        RecyclerView settings = (RecyclerView) home.findViewById(R.id.settings_list_recycler);
        waitFor("the drawer's settings", () -> settings.getChildCount() > 2, 20);
        settings.getChildAt(0).performClick();
        DashboardActivity inbox = next(home, DashboardActivity.class, 5);
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.dashboard_list_view);
        waitFor("his messages", () -> list.getAdapter() != null && titles(list).equals(Arrays.asList("Payment day", "Welcome")), 30);

        list.getChildAt(0).performClick();
        GeneralProfNotificationActivity message = next(inbox, GeneralProfNotificationActivity.class, 5);
        assertEquals("Payment day: details", ((TextView) message.findViewById(R.id.notification_details_general_text)).getText().toString());
        message.findViewById(R.id.notification_details_delete).performClick();
        assertEquals(message.getString(R.string.are_you_sure_you_want_to_delete_pupup_title), popupTitle(message));
        overlay(message, Popup.class).getLeftButton().performClick();
        waitFor("the message to be deleted", message::isFinishing, 20);
        assertEquals(0, Backend.find("UserNotification", json("objectId", mine)).length());
    }
}
