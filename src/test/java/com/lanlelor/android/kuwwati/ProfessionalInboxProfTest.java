/*
 * A professional's inbox lists only operator messages made after his account and readable by him,
 * newest first. The test opens the newest one and deletes it through the confirmation popup, then
 * checks that its row is gone from the backend.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.widgets.Popup;

import org.junit.Test;

public class ProfessionalInboxProfTest extends ProfessionalCase {

    /** A message of the operator to professionals, for those its ACL names ("*" for all). */
    private static String message(String title, String readerId, boolean canDelete) {
        // Returns the new row's objectId. The ACL gives read access to readerId alone, so "*"
        // reaches every account and a user id reaches one account. canDelete lets the detail
        // screen offer deletion.
        return Backend.create("UserNotification", json("notificationType", "ProfessionalMessage", "messageLevel", "NEUTRAL",
                "title", title, "message", title, "longDescription", title + ": details", "appLanguage", "en",
                "canDelete", canDelete, "ACL", json(readerId, json("read", true))));
    }

    @Test
    public void theInboxShowsHisMessagesSinceHeJoinedAndOneIsDeleted() {
        // Made before the professional's account exists, so the list shown at the next step leaves
        // it out.
        message("Old news", "*", false);
        ProfessionalRun pro = ProfessionalRun.create(null);
        message("Welcome", "*", false);
        // Readable only by a second, freshly made professional, so it must not appear for this
        // one.
        message("Not yours", ProfessionalRun.userId(ProfessionalRun.create(null).email), false);
        String mine = message("Payment day", ProfessionalRun.userId(pro.email), true);

        DashboardActivity inbox = fromDrawer(home(pro), 0, DashboardActivity.class);
        // Child 0 is the newest message, the deletable "Payment day", so the detail screen below
        // offers the delete button.
        showing((RecyclerView) inbox.findViewById(R.id.dashboard_list_view), "Payment day", "Welcome").getChildAt(0).performClick();
        GeneralProfNotificationActivity message = next(inbox, GeneralProfNotificationActivity.class, 5);
        assertEquals("Payment day: details", ((TextView) message.findViewById(R.id.notification_details_general_text)).getText().toString());
        message.findViewById(R.id.notification_details_delete).performClick();
        assertEquals(message.getString(R.string.are_you_sure_you_want_to_delete_pupup_title), popupTitle(message));
        overlay(message, Popup.class).getLeftButton().performClick();
        waitFor("the message to be deleted", message::isFinishing, 20);
        // An empty result for its objectId shows that the delete reached the backend, not only the
        // screen.
        assertEquals(0, Backend.find("UserNotification", json("objectId", mine)).length());
    }
}
