/*
 * Drives the coins store through its two payment paths, in-app billing and Stripe cards. Each test
 * sets the billing double's state with PaidBilling and grant, opens the store and clicks tiles by
 * grid position. Results are then checked in the popups, in the user's balance, in the product
 * logs, and in the RegisterProductTransactionv2 posts counted from a baseline taken before the
 * store opens. The baseline matters because posts from earlier tests remain on the backend.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.PaidBilling;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.widgets.CardPopup;
import com.lanlelor.android.widgets.PurchasePopup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The coins store, the card form it opens, and the purchase logs. */
public class PurchaseStoreTest extends StoreSupport {

    /**
     * Grid positions of the coin tiles in the nine-tile store. The tests rely on this order.
     */
    private static final int CREDIT_5 = 2;
    private static final int CREDIT_10 = 3;
    private static final int CREDIT_50 = 6;

    private View tile(PurchaseStoreActivity store, int position) {
        return row(store.findViewById(R.id.purchase_store_grid_view), position);
    }

    /** The purchase transaction posts (RegisterProductTransactionv2) after the first skip ones. */
    private static List<JSONObject> transactions(int skip) {
        return posts("RegisterProductTransactionv2", skip);
    }

    /**
     * A Parse Date value in ISO form, offset from now. For example, -3600 and 3600 make the
     * promotion active from one hour ago to one hour ahead.
     */
    private static JSONObject date(long secondsFromNow) {
        return json("__type", "Date", "iso", Instant.now().plusSeconds(secondsFromNow).toString());
    }

    private void stripeAccess() {
        // Readable only by this user. Its presence makes a tile click offer the card choice popup.
        Backend.create("StripeAccess", json("user_obj", me(), "ACL", json(userId, json("read", true))));
    }

    @Test
    public void googlePlayPurchaseEndsUnpaidAndIsLogged() throws Exception {
        signIn();
        JSONObject row = first("Balance", json("user_obj", me()));
        Backend.rest("PUT", "classes/Balance/" + row.getString("objectId"), json("amount", 7.5));
        String promotion = Backend.create("StoreProductPromotion", json("productId", "kuwwati.credit.50",
                "newItemValue", 60, "startDate", date(-3600), "expiryDate", date(3600)));
        // Taken before the store opens, so transactions(posted) holds only this test's posts.
        int posted = Backend.webServicePosts("RegisterProductTransactionv2").length;
        PurchaseStoreActivity store;
        // The promotion is deleted once the store has loaded its tiles, even if opening fails, so
        // it cannot reach other tests.
        try {
            store = openStore();
        } finally {
            Backend.rest("DELETE", "classes/StoreProductPromotion/" + promotion, null);
        }

        TextView shown = store.findViewById(R.id.purchase_store_balance);
        // The balance set to 7.5 above follows the label after two spaces.
        assertEquals(store.getString(R.string.your_balance) + "  7.5", shown.getText().toString());
        assertEquals(9, ((RecyclerView) store.findViewById(R.id.purchase_store_grid_view)).getAdapter().getItemCount());
        View promoted = tile(store, CREDIT_50);
        assertEquals(View.VISIBLE, promoted.findViewById(R.id.purchase_store_special_offer_tag).getVisibility());
        // The promotion's newItemValue of 60 is shown on the promoted tile, while the tile without
        // a promotion hides the tag.
        assertEquals("60", ((TextView) promoted.findViewById(R.id.purchase_store_item_after)).getText().toString());
        assertEquals(View.GONE, tile(store, CREDIT_10).findViewById(R.id.purchase_store_special_offer_tag).getVisibility());

        click(tile(store, CREDIT_10));
        waitForPopup(store, store.getString(R.string.error_occured));
        // Exactly two logs, the click and the failure, and both carry the same TransRef.
        waitFor("the product logs", () -> productLogs().size() == 2, 10);
        JSONObject clicked = productLog("IAP Purchase Clicked 1");
        JSONObject failed = productLog("IAP Purchase Failed From Google 2");
        assertEquals(clicked.getString("TransRef"), failed.getString("TransRef"));
        assertTrue(failed.getString("Error").startsWith("Iab Error: 6 "));
        assertEquals("kuwwati.credit.10", failed.getString("ProductId"));
        assertEquals(1, failed.getInt("ProductTypeId"));
        waitFor("the transaction log", () -> transactions(posted).size() == 1, 10);
        JSONObject txn = transactions(posted).get(0);
        assertEquals("kuwwati.credit.10", txn.getString("ProductId"));
        assertEquals("FAILED", txn.getString("PurchaseState"));
        assertEquals("UNDEFINED", txn.getString("TransactionId"));
        // The failed post still records the product's price, and the balance stays at the 7.5 set
        // above.
        assertEquals(10.0, txn.getDouble("Price"), 0);
        assertEquals(7.5, balance(), 0);
    }

    @Test
    public void paidGooglePlayReceiptsAreCreditedOnce() throws Exception {
        signIn();
        // This receipt id reappears as the TransactionId of the successful post checked at the
        // end.
        PaidBilling.paid("GPA.receipt-" + userId);
        int posted = Backend.webServicePosts("RegisterProductTransactionv2").length;
        PurchaseStoreActivity store = openStore();

        // Google Play took the money, but the server does not find the receipt valid (406): retry offered
        click(tile(store, CREDIT_5));
        waitForPopup(store, store.getString(R.string.error_purchase_failed));
        // The retry action sits on the right button of the failure popup.
        assertEquals(store.getString(R.string.retry), popup(store).getRightButton().getText().toString());
        assertEquals(0, balance(), 0);
        waitFor("the failure's transaction log", () -> transactions(posted).size() == 1, 10);

        // After the grant, the same right button retries and this time succeeds.
        grant("googleplay");
        click(popup(store).getRightButton());
        // The ##value## placeholder in the message is replaced with the credited amount, here "5
        // units".
        String success = store.getString(R.string.purchase_successful).replace("##value##", "5 units");
        waitForPopup(store, success);
        assertEquals(5, balance(), 0);
        waitFor("the consumption log", () -> descriptions().contains("IAP Purchase Consumption Ended With Success 5"), 10);
        waitFor("the success's transaction log", () -> transactions(posted).size() == 2, 10);
        // Dismissing the success popup lets the store refresh its balance label to end in " 5".
        click(popup(store).getRightButton());
        waitFor("the new balance", () -> ((TextView) store.findViewById(R.id.purchase_store_balance)).getText().toString().endsWith(" 5"), 10);

        // the same receipt again (409): consumed, told, not credited, no retry
        click(tile(store, CREDIT_5));
        waitForPopup(store, store.getString(R.string.error_purchase_already_consumed));
        assertEquals(View.GONE, popup(store).getRightButton().getVisibility());
        assertEquals(5, balance(), 0);
        // A single PurchaseTransaction row shows that the repeated receipt was not credited a
        // second time.
        assertEquals(1, Backend.find("PurchaseTransaction", json("user_obj", me())).length());

        waitFor("the transaction logs", () -> transactions(posted).size() == 3, 10);
        List<JSONObject> txns = transactions(posted);
        // One post per attempt, in order: the rejected receipt, the credited one, then the repeat.
        assertEquals("FAILED", txns.get(0).getString("PurchaseState"));
        assertEquals("SUCCEED", txns.get(1).getString("PurchaseState"));
        assertEquals("GPA.receipt-" + userId, txns.get(1).getString("TransactionId"));
        assertEquals("FAILED", txns.get(2).getString("PurchaseState"));
    }

    @Test
    public void anOwnedPurchaseIsRegisteredWhenTheStoreOpens() {
        signIn();
        grant("googleplay");
        PaidBilling.owned("kuwwati.credit.20");
        PurchaseStoreActivity store = openStore();
        // The owned kuwwati.credit.20 is credited as 20 when the store opens, without any click.
        waitFor("the owned purchase to be credited and consumed", () -> balance() == 20
                && descriptions().contains("IAP Purchase Consumption Ended With Success 5"), 20);
        // A null title means no popup was shown.
        assertNull("registered without telling the user", popupTitle(store));
        assertEquals(1, Backend.find("PurchaseTransaction", json("user_obj", me())).length());
    }

    @Test
    public void stripeUsersChooseTheCardWhichStripeCannotTake() throws Exception {
        signIn();
        stripeAccess();
        PurchaseStoreActivity store = openStore();

        click(tile(store, CREDIT_10));
        PurchasePopup choice = overlay(store, PurchasePopup.class);
        assertNotNull(choice);
        // The Stripe button's text shows a 1% figure.
        assertEquals(" 1%", ((TextView) choice.findViewById(R.id.purchase_popup_stripe_button_text)).getText().toString());
        click(choice.getPayWithStripe());
        CardInfoActivity card = next(store, CardInfoActivity.class, 10);
        assertEquals("kuwwati.credit.10", card.getIntent().getStringExtra(Constants.STORE_ITEM_ID));
        assertTrue(card.getIntent().getBooleanExtra(Constants.FROM_STORE, false));

        TextView number = card.findViewById(R.id.card_info_card_number_edit_text);
        TextView expiry = card.findViewById(R.id.card_info_card_expiry_edit_text);
        TextView cvc = card.findViewById(R.id.card_info_card_cvc_edit_text);
        View save = card.findViewById(R.id.card_info_done);
        // The number fails the Luhn check, so the form stays disabled: there is no click listener
        // and the alpha is 0.3.
        number.setText("4242424242424241");
        expiry.setText("1234");
        cvc.setText("123");
        assertFalse("a number that fails the check", save.hasOnClickListeners());
        assertEquals(0.3f, save.getAlpha(), 0.001);
        // Changing only the last digit passes the check, which enables the form with full alpha.
        number.setText("4242424242424242");
        assertTrue(save.hasOnClickListeners());
        assertEquals(1f, save.getAlpha(), 0.001);

        click(card.findViewById(R.id.card_info_cvc_info));
        assertNotNull(overlay(card, CardPopup.class));
        click(overlay(card, CardPopup.class).findViewById(R.id.card_popup_close));
        assertNull(overlay(card, CardPopup.class));

        // Stripe's servers can't be reached here: the token request ends in the error popup
        click(save);
        // The wait is long because the token request has to fail on the network before the popup
        // appears and the loader hides.
        waitFor("Stripe's answer", () -> popupTitle(card) != null && !card.loader.isShowing, 60);
        assertEquals(card.getString(R.string.error_occured), popupTitle(card));
        assertEquals(card.getString(R.string.retry), popup(card).getLeftButton().getText().toString());
        assertFalse(card.isFinishing());
        // No 3-D Secure status row is written when no token is obtained.
        assertEquals(0, Backend.find("Stripe3DSecureStatus", json("user_obj", me())).length());
    }

    @Test
    public void cardCustomersAreChargedOnlyWhenPaid() throws Exception {
        signIn();
        stripeAccess();
        // With a saved customer, a tile click asks to confirm a direct charge instead of opening
        // the card form.
        Backend.create("StripeCustomer", json("user_obj", me()));
        int posted = Backend.webServicePosts("RegisterProductTransactionv2").length;
        PurchaseStoreActivity store = openStore();

        click(tile(store, CREDIT_10));
        assertEquals("Buy 10 units for 10?", popupTitle(store));
        click(popup(store).getRightButton());
        // Before grant("stripe") the charge fails. The popup then offers Google Play on the right
        // and contact on the left, and the left button opens ContactUsActivity.
        waitForPopup(store, store.getString(R.string.purchase_error_fail_over_inapp));
        assertEquals(store.getString(R.string.google_play), popup(store).getRightButton().getText().toString());
        assertEquals(0, balance(), 0);
        waitFor("the failure's transaction log", () -> transactions(posted).size() == 1, 10);
        click(popup(store).getLeftButton());
        Intent contact = org.robolectric.Shadows.shadowOf(store).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());

        grant("stripe");
        click(tile(store, CREDIT_10));
        click(popup(store).getRightButton());
        waitForPopup(store, store.getString(R.string.purchase_successful).replace("##value##", "10 units"));
        assertEquals(10, balance(), 0);

        waitFor("the transaction logs", () -> transactions(posted).size() == 2 && descriptions().size() == 4, 10);
        // Each attempt logs one start entry and one end entry, giving four entries in all.
        assertEquals(Arrays.asList("Stripe Purchase Checking Started 1", "Stripe Purchase Checking Started 1",
                "Stripe Purchase Failed 2", "Stripe Purchase Success 2"), descriptions());
        List<JSONObject> txns = transactions(posted);
        assertEquals("FAILED", txns.get(0).getString("PurchaseState"));
        assertEquals("General Error: 502", txns.get(0).getString("ErrorMessage"));
        assertEquals("SUCCEED", txns.get(1).getString("PurchaseState"));
        // Card purchases are logged as product type 5, while the Google Play failure above logged
        // type 1.
        assertEquals(5, txns.get(1).getInt("ProductTypeId"));
        JSONArray charged = Backend.find("PurchaseTransaction", json("user_obj", me()));
        // The charged PurchaseTransaction carries the same transaction id as the successful post.
        assertEquals(txns.get(1).getString("TransactionId"), charged.getJSONObject(0).getString("transactionId"));
    }
}
