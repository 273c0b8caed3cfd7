package com.lanlelor.android.kuwwati;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class DashboardActivityTest extends DashboardScreens {

    @Test
    public void theReplyOpensFromTheHomePageDashboard() {
        RepliedRequest.replied(false);
        HomePageActivity home = start(HomePageActivity.class);
        Shadows.shadowOf(home).clickMenuItem(R.id.action_dashboard);
        DashboardActivity dashboard = next(home, DashboardActivity.class, 10);
        RecyclerView list = list(dashboard);
        waitFor("the dashboard's entries", () -> list.getAdapter() != null && list.getChildCount() > 0, 20);

        // the request's notification made way for the reply's
        assertEquals(1, list.getAdapter().getItemCount());
        TextView message = (TextView) list.getChildAt(0).findViewById(R.id.dashboard_message);
        assertEquals("Amal Hassan Kareem has answered you", message.getText().toString());
        open(dashboard, 0, NotificationResponseDetailsActivity.class);
    }
}
