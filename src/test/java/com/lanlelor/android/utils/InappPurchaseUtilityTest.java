/*
 * Opens the coins store by going from the Splash to the home page and then through the drawer's
 * store row, and taps the third product. With billing present, the test expects an error popup and
 * a RegisterTCProductLog post whose Error starts with "Iab Error: 6". With BillingUnavailable
 * installed, it expects the availability flag to be false, a no_account popup and no log posts.
 * The second test restores billing in a finally block, so a failure cannot leave it installed for
 * later tests.
 */
package com.lanlelor.android.utils;

import android.support.v7.widget.RecyclerView;

import com.android.vending.billing.util.BillingUnavailable;
import com.lanlelor.android.kuwwati.HomePageActivity;
import com.lanlelor.android.kuwwati.PurchaseStoreActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.SettingsDrawerTest;
import com.lanlelor.android.kuwwati.Splash;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * MyInappPurchaseUtility over the billing stand-in, from the coins store: it connects and queries, a
 * purchase goes to the store (which answers unpaid), and where billing is unavailable it says so.
 */
public class InappPurchaseUtilityTest extends AppTest {

    /**
     * Set by coinsStore to the freshly created user, and read by logs to pick out this test's
     * posts.
     */
    private String userId;

    @Test
    public void withBillingTheCoinsGoToTheStoreWhichAnswersUnpaid() throws Exception {
        PurchaseStoreActivity store = coinsStore();
        waitFor("billing", () -> store.inAppPurchaseUtility != null && store.inAppPurchaseUtility.inAppPurchaseUtilityAvailable, 20);
        buyFiveCoins(store);
        // The popup's title is compared with the string resource, not a literal, so it follows the
        // app's language.
        waitFor("the error popup", () -> store.getString(R.string.error_occured).equals(popupTitle(store)), 20);
        waitFor("the failed purchase's log", () -> logs().stream().anyMatch(l -> l.optString("Error").startsWith("Iab Error: 6")), 20);
    }

    @Test
    public void withoutBillingTheStoreSaysThereIsNoAccount() throws Exception {
        // Installed before the store starts, so the helper is created without billing.
        BillingUnavailable.install();
        try {
            PurchaseStoreActivity store = coinsStore();
            waitFor("the billing helper", () -> store.inAppPurchaseUtility != null, 20);
            // Lets the app run a while so the helper's setup has finished before the flag is read.
            runFor(500);
            assertFalse(store.inAppPurchaseUtility.inAppPurchaseUtilityAvailable);
            buyFiveCoins(store);
            assertEquals(store.getString(R.string.no_account), popupTitle(store));
            runFor(1500);
            assertTrue(logs().isEmpty());
        } finally {
            BillingUnavailable.restore();
        }
    }

    private PurchaseStoreActivity coinsStore() {
        userId = logInNewUser(Backend.json("fullname", "Billing User", "profileComplete", true)).getObjectId();
        HomePageActivity home = next(start(Splash.class), HomePageActivity.class, 40);
        PurchaseStoreActivity store = start(PurchaseStoreActivity.class, SettingsDrawerTest.tapRow(home, "store"));
        RecyclerView grid = (RecyclerView) store.findViewById(R.id.purchase_store_grid_view);
        // The first adapter is kept so the wait can tell when the store has replaced it, which it
        // does once products load. The wait also requires a laid-out holder at position 2, the
        // item that buyFiveCoins taps.
        Object first = grid.getAdapter();
        waitFor("the store's products", () -> grid.getAdapter() != first && grid.findViewHolderForAdapterPosition(2) != null, 30);
        return store;
    }

    private static void buyFiveCoins(PurchaseStoreActivity store) {
        RecyclerView grid = (RecyclerView) store.findViewById(R.id.purchase_store_grid_view);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick(); // recharge_5
    }

    /** The purchase log rows (RegisterTCProductLog) of this test's user. */
    private List<JSONObject> logs() {
        // Reads every post stored for the endpoint and keeps only the bodies whose UserObj equals
        // userId. Posts from other users, and lines without a body, are skipped. A line that is
        // not JSON ends the test with an IllegalStateException.
        List<JSONObject> mine = new ArrayList<>();
        try {
            for (String line : Backend.webServicePosts("RegisterTCProductLog")) {
                JSONObject body = new JSONObject(line).optJSONObject("body");
                if (body != null && userId.equals(body.optString("UserObj"))) {
                    mine.add(body);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return mine;
    }
}
