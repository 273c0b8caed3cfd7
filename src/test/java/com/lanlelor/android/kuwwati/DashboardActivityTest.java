/*
 * Checks the dashboard list: how it opens from the home page, where each kind of entry sends the
 * user, and where paging stops for a user who is not VIP. Tests seed notifications through
 * RepliedRequest and open the dashboard through the DashboardScreens helpers. They read the list
 * either from the RecyclerView or from DashboardRecyclerViewAdapter's static notifications list,
 * whose last item is a footer while a page loads.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlelor.android.adapters.DashboardRecyclerViewAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.UserNotificationAdapterObject;
import com.lanlelor.android.raw.database.UserNotification;
import com.lanlelor.android.testing.Backend;

import org.junit.Test;
import org.robolectric.Shadows;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;

public class DashboardActivityTest extends DashboardScreens {

    @Test
    public void theReplyOpensFromTheHomePageDashboard() {
        RepliedRequest r = RepliedRequest.replied(false);
        // HomePageActivity is started directly, without Splash, and the dashboard is reached
        // through its menu action.
        HomePageActivity home = start(HomePageActivity.class);
        DashboardActivity dashboard = dashboard(home);
        RecyclerView list = list(dashboard);

        // the request's notification made way for the reply's
        assertEquals(1, list.getAdapter().getItemCount());
        TextView message = (TextView) list.getChildAt(0).findViewById(R.id.dashboard_message);
        // The entry shows the message stored on the reply's UserNotification row.
        assertEquals(Backend.find("UserNotification", json("reply_obj", pointer("InfoReply", r.replyId))).optJSONObject(0).optString("message"),
                message.getText().toString());
        open(dashboard, 0, NotificationResponseDetailsActivity.class);
    }

    @Test
    public void eachKindOfEntryOpensWhereTheCodeRoutesIt() {
        // Newest first, so the four messages appear in reverse: position 0 is Terms, 1 is Video, 2
        // is Rate us and 3 is the professional's introduction.
        RepliedRequest r = RepliedRequest.user(false);
        String prof = RepliedRequest.professional();
        r.message(json("notificationType", "ProIntroduction", "title", "Meet Amal", "message", "A new professional",
                "professional_obj", pointer("Professional", prof)));
        r.message(json("notificationType", "GeneralMessage", "title", "Rate us", "message", "Rate us",
                "longDescription", Backend.WEB + "store", "goToStore", true));
        r.message(json("notificationType", "GeneralMessage", "title", "Video", "message", "Watch",
                "longDescription", Backend.WEB + "youtube.com/watch?v=intro", "isURL", true));
        r.message(json("notificationType", "GeneralMessage", "title", "Terms", "message", "Our terms",
                "longDescription", Backend.WEB + "terms", "isURL", true));
        DashboardActivity dashboard = dashboard();

        Intent web = tapped(dashboard, 0);
        // An isURL message with an ordinary link opens in the in-app web view, with the link
        // passed as an extra.
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Backend.WEB + "terms", web.getStringExtra(Constants.WEBVIEW_LINK_URL));
        // An isURL message with a youtube.com link goes to YoutubeActivity instead of the web
        // view.
        assertEquals(YoutubeActivity.class.getName(), tapped(dashboard, 1).getComponent().getClassName());
        Intent store = tapped(dashboard, 2);
        // goToStore produces a plain ACTION_VIEW intent whose data is the message's link.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Backend.WEB + "store", store.getDataString());
        Intent profile = tapped(dashboard, 3);
        assertEquals(ProfsActivity.class.getName(), profile.getComponent().getClassName());
        // A ProIntroduction opens the professional's profile, identified by the professional's
        // object id.
        assertEquals(prof, profile.getStringExtra(Constants.PROFESSIONAL_OBJECT_ID));
    }

    /** Pages of 10, newest first; a user who is not VIP gets no more than 10 pages, and is asked to subscribe. */
    @Test
    public void withoutVipTheListStopsAfterTenPages() {
        RepliedRequest r = RepliedRequest.user(false);
        // 105 messages make 10 full pages of 10 plus 5 more (Message 1 to 5), which a user who is
        // not VIP must never get.
        for (int i = 1; i <= 105; i++) {
            r.message(json("notificationType", "GeneralMessage", "title", "Message " + i, "message", "Message " + i));
        }
        DashboardActivity dashboard = dashboard();
        RecyclerView list = list(dashboard);
        // Page 1 loads when the dashboard opens. Each scroll to the last item asks for the next
        // page, and the wait needs both the new count (page 4 gives 40) and the footer gone, so
        // the loads never overlap.
        for (int page = 2; page <= 10; page++) {
            int expected = page * 10;
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            waitFor("page " + page, () -> entries() == expected && !loading(), 20);
        }
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Gives an eleventh page, which must not come, time to arrive before the count is checked.
        runFor(2000);
        assertEquals(100, entries());
        // Newest first: index 0 is Message 105 and index 99 is Message 6, since 105 - 99 = 6.
        assertEquals("Message 105", DashboardRecyclerViewAdapter.notifications.get(0).notificationObject.getString(UserNotification.title));
        assertEquals("Message 6", DashboardRecyclerViewAdapter.notifications.get(99).notificationObject.getString(UserNotification.title));
        assertEquals(dashboard.getString(R.string.subscribe_to_get_history), popupTitle(dashboard));
        // Passing false presses the button that leads on to SubscribeActivity.
        tapPopup(dashboard, false);
        next(dashboard, SubscribeActivity.class, 10);
    }

    /**
     * Returns the intent the tap starts without opening its screen, or null when the tap starts
     * nothing.
     */
    private Intent tapped(DashboardActivity dashboard, int position) {
        RecyclerView list = list(dashboard);
        list.scrollToPosition(position);
        waitFor("entry " + position, () -> list.findViewHolderForAdapterPosition(position) != null, 10);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Shadows.shadowOf(dashboard).getNextStartedActivity();
    }

    private static int entries() {
        int n = 0;
        for (UserNotificationAdapterObject entry : DashboardRecyclerViewAdapter.notifications) {
            // The loading footer is an entry in the same list, so it is left out of the count.
            n += entry.isFooter ? 0 : 1;
        }
        return n;
    }

    private static boolean loading() {
        // Assumes a non-empty list; a footer in the last place means a page is still loading.
        return DashboardRecyclerViewAdapter.notifications.get(DashboardRecyclerViewAdapter.notifications.size() - 1).isFooter;
    }
}
