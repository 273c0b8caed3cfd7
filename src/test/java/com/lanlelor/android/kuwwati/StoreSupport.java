package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.vending.billing.util.PaidBilling;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.widgets.Popup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

import java.util.ArrayList;
import java.util.List;

/**
 * What the store and voice-call tests share: a signed-in user, the way to the store, the popups a
 * screen shows, the rows of its lists and the logs the web service got.
 */
abstract class StoreSupport extends AppTest {

    String userId;

    @After
    public void unpaidBilling() {
        PaidBilling.unpaid();
        PackagesStoreActivity.userIsCustomer = false;
    }

    /** A verified user with a complete profile and a phone number (the voice calls ask for one), signed in. */
    void signIn() {
        userId = logInNewUser(json("fullname", "Store Tester", "profileComplete", true,
                "appLanguage", "en", "countryCode", "+962", "phoneNumber", "790000000")).getObjectId();
    }

    /** The start, then home. */
    HomePageActivity openHome() {
        return next(start(Splash.class), HomePageActivity.class, 60);
    }

    /** Home, then the drawer's store row, as the user opens the store; waits for its checks. */
    PurchaseStoreActivity openStore() {
        HomePageActivity home = openHome();
        RecyclerView settings = home.findViewById(R.id.settings_list_recycler);
        waitFor("the drawer's settings", () -> settings.getAdapter() != null && settings.getAdapter().getItemCount() > 1, 20);
        click(row(settings, 1));
        PurchaseStoreActivity store = next(home, PurchaseStoreActivity.class, 10);
        RecyclerView grid = store.findViewById(R.id.purchase_store_grid_view);
        waitFor("the store's checks", () -> grid.getAdapter() != null && !store.loader.isShowing, 30);
        return store;
    }

    void grant(String service) {
        Backend.create("BillingTestGrant", json("userId", userId, "service", service));
    }

    JSONObject me() {
        return pointer("_User", userId);
    }

    /** Waits until the screen shows a popup with this title and its loader is gone. */
    static void waitForPopup(GeneralActivity screen, String title) {
        try {
            waitFor("the popup " + title, () -> title.equals(popupTitle(screen)) && !screen.loader.isShowing, 30);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", not " + popupTitle(screen));
        }
    }

    /** The row of a list at a position, laid out as on a screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row at " + position);
        }
        return holder.itemView;
    }

    static void click(View v) {
        if (!v.performClick()) {
            throw new AssertionError("nothing listens to " + v);
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bodies the web-service stand-in stored for an endpoint, from the skip-th on. */
    static List<JSONObject> posts(String endpoint, int skip) {
        List<JSONObject> posts = new ArrayList<>();
        String[] lines = Backend.webServicePosts(endpoint);
        for (int i = skip; i < lines.length; i++) {
            posts.add(parse(lines[i]).optJSONObject("body"));
        }
        return posts;
    }

    /** This user's product logs (RegisterTCProductLog). */
    List<JSONObject> productLogs() {
        List<JSONObject> logs = new ArrayList<>();
        for (JSONObject body : posts("RegisterTCProductLog", 0)) {
            if (body != null && userId.equals(body.optString("UserObj"))) {
                logs.add(body);
            }
        }
        return logs;
    }

    /** The descriptions of this user's product logs, sorted (the posts run in parallel). */
    List<String> descriptions() {
        List<String> d = new ArrayList<>();
        for (JSONObject log : productLogs()) {
            d.add(log.optString("Description"));
        }
        java.util.Collections.sort(d);
        return d;
    }

    JSONObject productLog(String description) {
        for (JSONObject log : productLogs()) {
            if (description.equals(log.optString("Description"))) {
                return log;
            }
        }
        throw new AssertionError("no product log " + description + " in " + descriptions());
    }

    static JSONObject first(String className, JSONObject where) {
        JSONArray rows = Backend.find(className, where);
        return rows.length() == 0 ? null : rows.optJSONObject(0);
    }

    double balance() {
        JSONObject row = first("Balance", json("user_obj", me()));
        return row == null ? 0 : row.optDouble("amount");
    }
}
