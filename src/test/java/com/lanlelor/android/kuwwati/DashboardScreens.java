package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelor.android.raw.Listeners.QueryListener;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;

import org.junit.After;
import org.robolectric.Shadows;

/**
 * Base of the tests of the user's dashboard and the screens it opens: the dashboard as the home
 * page's action opens it, its entries, and the overlays (popups) these screens put on their content.
 */
abstract class DashboardScreens extends AppTest {

    /** The app's logout forgets the VIP flag; the harness logs out through Parse alone. */
    @After
    public void forgetVip() {
        MyUtility.isUserVip = false;
    }

    /** Reads the user's VIP flag as the login screens do once a user has logged in. */
    static void checkSubscription() {
        boolean[] done = new boolean[1];
        MyUtility.checkIfUserSubscribed(new QueryListener() {
            @Override
            public void querySuccessful(Object object) {
                done[0] = true;
            }

            @Override
            public void queryError(Object object) {
                done[0] = true;
            }
        });
        waitFor("the VIP flag", () -> done[0], 10);
    }

    /**
     * The dashboard, opened with the intent the home page's dashboard action builds, once its first page is shown.
     * The user's VIP flag is read first, as the login screens do.
     */
    DashboardActivity dashboard() {
        checkSubscription();
        return shown(start(DashboardActivity.class, new Intent(app(), DashboardActivity.class)));
    }

    /** The dashboard the home page's dashboard action opens, once its first page is shown. */
    DashboardActivity dashboard(HomePageActivity home) {
        Shadows.shadowOf(home).clickMenuItem(R.id.action_dashboard);
        return shown(next(home, DashboardActivity.class, 10));
    }

    private static DashboardActivity shown(DashboardActivity dashboard) {
        RecyclerView list = list(dashboard);
        waitFor("the dashboard's entries", () -> list.getAdapter() != null && list.getChildCount() > 0, 20);
        return dashboard;
    }

    static RecyclerView list(DashboardActivity dashboard) {
        return (RecyclerView) dashboard.findViewById(R.id.dashboard_list_view);
    }

    /** Taps the dashboard's entry at a position and opens the screen it starts. */
    <T extends Activity> T open(DashboardActivity dashboard, int position, Class<T> screen) {
        RecyclerView list = list(dashboard);
        list.scrollToPosition(position);
        waitFor("entry " + position, () -> list.findViewHolderForAdapterPosition(position) != null, 10);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(dashboard, screen, 20);
    }

    /** The title of the popup the activity shows last, "" for none. */
    static String popupText(Activity activity) {
        Popup popup = overlay(activity, Popup.class);
        return popup == null ? "" : ((TextView) popup.findViewById(R.id.popup_message_text)).getText().toString();
    }

    /** Waits for a popup with this title, then presses its left or right button. */
    static void answerPopup(Activity activity, String title, int button) {
        waitFor("a popup saying " + title, () -> popupText(activity).equals(title), 20);
        overlay(activity, Popup.class).findViewById(button).performClick();
    }

    /** A finger's tap (down, then up) on a view, for the views that react to touches rather than clicks. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
