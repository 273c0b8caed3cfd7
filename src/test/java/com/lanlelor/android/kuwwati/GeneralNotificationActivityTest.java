/*
 * Opens a general message from the dashboard and deletes it. RepliedRequest.user creates the
 * message row, and open from DashboardScreens taps the first dashboard entry. The test then checks
 * the title and long description shown, confirms the delete popup and finds the row gone from the
 * backend.
 */
package com.lanlelor.android.kuwwati;

import android.widget.TextView;

import com.lanlelor.android.testing.Backend;

import org.junit.Test;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;

public class GeneralNotificationActivityTest extends DashboardScreens {

    @Test
    public void aGeneralMessageIsReadAndDeleted() {
        RepliedRequest r = RepliedRequest.user(false);
        // The screen's text is the longDescription, as the assertion below checks, not the shorter
        // message field.
        String id = r.message(json("notificationType", "GeneralMessage", "title", "New services", "message", "Two new services",
                "longDescription", "Dream reading and coffee cups are now open to everyone.", "canDelete", true));
        GeneralNotificationActivity message = open(dashboard(), 0, GeneralNotificationActivity.class);
        assertEquals("New services", ((TextView) message.findViewById(R.id.notification_details_general_title)).getText().toString());
        assertEquals("Dream reading and coffee cups are now open to everyone.",
                ((TextView) message.findViewById(R.id.notification_details_general_text)).getText().toString());

        message.findViewById(R.id.notification_details_delete).performClick();
        // The confirmation popup's left button confirms the delete; the screen then finishes, and
        // the UserNotification row with this id is gone.
        answerPopup(message, message.getString(R.string.are_you_sure_you_want_to_delete_pupup_title), R.id.popup_left_button);
        waitFor("the screen to close", message::isFinishing, 20);
        assertEquals(0, Backend.find("UserNotification", json("objectId", id)).length());
    }
}
