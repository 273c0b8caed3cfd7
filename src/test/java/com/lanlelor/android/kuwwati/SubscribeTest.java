/*
 * Opens the VIP subscription screen from the first tile of the store grid and tries to subscribe
 * under two billing modes. With unpaid billing the purchase fails. Two product logs and one new
 * RegisterProductTransactionv2 post are expected, and VIP stays off both locally and on the
 * server. With paid billing and a grant, the user becomes VIP in MyUtility.isUserVip and on the
 * server, and a later check folds the store's subscription tile to zero height. The static VIP
 * flag is reset after each test.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.android.vending.billing.util.PaidBilling;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.utils.MyUtility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The VIP subscription, from the store's subscription tile. */
public class SubscribeTest extends StoreSupport {

    @After
    public void notVip() {
        MyUtility.isUserVip = false;
    }

    private SubscribeActivity openSubscribe(PurchaseStoreActivity store) {
        // The subscription tile is row 0 of the store grid.
        click(row(store.findViewById(R.id.purchase_store_grid_view), 0));
        SubscribeActivity subscribe = next(store, SubscribeActivity.class, 10);
        // The subscribe button is clicked only after billing reports itself available.
        waitFor("billing", () -> subscribe.inAppPurchaseUtility.inAppPurchaseUtilityAvailable, 10);
        return subscribe;
    }

    private boolean vipOnServer() {
        return Backend.rest("GET", "users/" + userId, null).optBoolean("isVIP");
    }

    @Test
    public void subscriptionEndsUnpaid() throws Exception {
        signIn();
        // Posts stored before this test are counted, so only the later ones are read.
        int posted = Backend.webServicePosts("RegisterProductTransactionv2").length;
        SubscribeActivity subscribe = openSubscribe(openStore());

        click(subscribe.findViewById(R.id.subscription_activity_subscribe_button));
        waitForPopup(subscribe, subscribe.getString(R.string.error_occured));
        // The two logs are the click and the failure, matched by their descriptions below.
        waitFor("the logs", () -> productLogs().size() == 2 && posts("RegisterProductTransactionv2", posted).size() == 1, 10);
        JSONObject failed = productLog("Subscription Purchase Failed Google 2");
        assertEquals("kuwwati.vip.monthly", failed.getString("ProductId"));
        assertEquals(3, failed.getInt("ProductTypeId"));
        // The failure log reuses the click log's TransRef, which ties both logs to one attempt.
        assertEquals(productLog("Subscription Purchase Clicked 1").getString("TransRef"), failed.getString("TransRef"));
        JSONObject txn = posts("RegisterProductTransactionv2", posted).get(0);
        assertEquals("kuwwati.vip.monthly", txn.getString("ProductId"));
        assertEquals("FAILED", txn.getString("PurchaseState"));
        assertFalse(MyUtility.isUserVip);
        assertFalse(vipOnServer());
    }

    @Test
    public void paidSubscriptionMakesTheUserVip() throws Exception {
        signIn();
        PaidBilling.paid();
        grant("googleplay");
        PurchaseStoreActivity store = openStore();
        SubscribeActivity subscribe = openSubscribe(store);

        // Here the whole subscribe layout is clicked, not the button.
        click(subscribe.findViewById(R.id.subscription_activity_subscribe_layout));
        waitForPopup(subscribe, subscribe.getString(R.string.success_you_are_vip));
        assertTrue(MyUtility.isUserVip);
        assertTrue(vipOnServer());
        assertEquals("kuwwati.vip.monthly", first("SubscriptionStoreProduct", json("user_obj", me())).getString("productId"));
        click(popup(subscribe).getRightButton());
        assertTrue(subscribe.isFinishing());

        // the next sign-in reads the flag from the user; the store then folds the subscription tile away
        MyUtility.isUserVip = false;
        MyUtility.checkIfUserSubscribed(null);
        waitFor("the VIP flag", () -> MyUtility.isUserVip, 10);
        RecyclerView grid = store.findViewById(R.id.purchase_store_grid_view);
        // The adapter is refreshed so its rows bind again with the flag now on.
        grid.getAdapter().notifyDataSetChanged();
        // A height of 0 means the tile is folded away.
        assertEquals(0, row(grid, 0).getLayoutParams().height);
    }
}
