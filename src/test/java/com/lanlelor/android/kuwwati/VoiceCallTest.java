package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanlelor.android.adapters.HomePageRecyclerViewAdapter;
import com.lanlelor.android.adapters.SelectVoiceProfessionalRecyclerViewAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.widgets.VoiceCallPopup;
import com.parse.ParseObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** The professionals who take calls, the SIP call, and their voice packages. */
public class VoiceCallTest extends StoreSupport {

    /**
     * Resets the SIP flag after each test. The first test relies on SIP being off, both for the
     * footer row and for the tap on call that dials the phone.
     */
    @After
    public void sipAsConfigured() {
        DefaultConfig.sipEnabled = false;
    }

    /** A professional who takes calls at this price a minute, named uniquely. */
    private static String professional(String name, boolean availableForCall, double pricePerMinute) {
        // The per-minute price is stored under the "RequestType12" key, next to that ability. The
        // DID number is "96279" plus the name's length, so "Available 1a2b3c" (16 characters)
        // gives 9627916, and the dial check rebuilds the number the same way from the listed name.
        return Backend.create("Professional", json("name", name, "image", Backend.file("pro.png", Backend.PNG, "image/png"),
                "isActive", true, "abilities", new org.json.JSONArray().put("RequestType12"), "RequestType12", pricePerMinute,
                "availableForCall", availableForCall, "DIDNumber", "96279" + name.length(), "rating", 4,
                "onlineState", "ONLINE", "appLanguage", "en"));
    }

    private static String uniqueName(String first) {
        // Six characters of a random UUID keep names distinct between runs on one database. The
        // popup texts that the tests compare include the name.
        return first + " " + UUID.randomUUID().toString().substring(0, 6);
    }

    /** Home, then the voice-call tile, as the user reaches the professionals who take calls. */
    private SelectVoiceCallProfessionalActivity openVoiceCalls() {
        HomePageActivity home = openHome();
        RecyclerView grid = home.findViewById(R.id.home_page_grid_view);
        // The tile's index is read from the adapter's services list, so the click below lands on
        // VoiceCall wherever it sits in the grid.
        waitFor("the voice-call tile", () -> grid.getAdapter() != null
                && ((HomePageRecyclerViewAdapter) grid.getAdapter()).services.contains(UploadEnum.VoiceCall), 30);
        click(row(grid, ((HomePageRecyclerViewAdapter) grid.getAdapter()).services.indexOf(UploadEnum.VoiceCall)));
        SelectVoiceCallProfessionalActivity list = next(home, SelectVoiceCallProfessionalActivity.class, 10);
        RecyclerView rows = list.findViewById(R.id.select_professional_list_view);
        // Returns only after the adapter is set and the loader is gone, so callers can read the
        // rows.
        waitFor("the professionals", () -> rows.getAdapter() != null && !list.loader.isShowing, 30);
        return list;
    }

    /**
     * Does a linear search of the adapter's rows by object id. An unlisted id fails the test here
     * rather than returning -1, so row() never gets a bad position.
     */
    private static int position(SelectVoiceCallProfessionalActivity list, String professionalId) {
        List<ParseObject> rows = adapter(list).getList();
        for (int i = 0; i < rows.size(); i++) {
            if (professionalId.equals(rows.get(i).getObjectId())) {
                return i;
            }
        }
        throw new AssertionError("professional " + professionalId + " is not listed");
    }

    private static SelectVoiceProfessionalRecyclerViewAdapter adapter(SelectVoiceCallProfessionalActivity list) {
        return (SelectVoiceProfessionalRecyclerViewAdapter) ((RecyclerView) list.findViewById(R.id.select_professional_list_view)).getAdapter();
    }

    /**
     * Overloads StoreSupport.row: it finds the position by id, then lays out the list so that
     * position has a view holder.
     */
    private static View row(SelectVoiceCallProfessionalActivity list, String professionalId) {
        return row((RecyclerView) list.findViewById(R.id.select_professional_list_view), position(list, professionalId));
    }

    /**
     * The ACL gives the signed-in user read access to the row. The amount is in dollars: 10 at 2 a
     * minute is shown as "5" minutes.
     */
    private void voiceBalance(String professionalId, double amount) {
        Backend.create("UserVoiceBalance", json("user_obj", me(), "professional_obj", pointer("Professional", professionalId),
                "amount", amount, "ACL", json(userId, json("read", true))));
    }

    private static Intent started(Activity from) {
        // Robolectric hands each started intent out once, so a second call returns the next start,
        // not this one.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("a started screen", intent);
        return intent;
    }

    @Test
    public void professionalsWhoTakeCallsShowTheUsersMinutes() {
        signIn();
        String onCall = professional(uniqueName("Available"), true, 2);
        String away = uniqueName("Away");
        String awayId = professional(away, false, 2);
        String noMinutes = professional(uniqueName("Unpaid"), true, 2.5);
        voiceBalance(onCall, 10);
        SelectVoiceCallProfessionalActivity list = openVoiceCalls();

        List<ParseObject> firstLoad = adapter(list).getList();
        // While SIP is off, the adapter's last row is a footer entry flagged isFooter rather than
        // a professional.
        assertTrue("the footer comes last while SIP is off", firstLoad.get(firstLoad.size() - 1).getBoolean("isFooter"));
        leaveApp();
        returnToApp();
        // Compares by reference, so it waits for a new list object from the reload, not for
        // changed contents.
        waitFor("the list loaded again", () -> adapter(list).getList() != firstLoad && !list.loader.isShowing, 30);
        List<ParseObject> rows = adapter(list).getList();
        assertTrue("the footer stays last after a reload", rows.get(rows.size() - 1).getBoolean("isFooter"));
        // A professional available for calls must be listed before one who is not.
        assertTrue(position(list, onCall) < position(list, awayId));
        assertEquals("5", text(row(list, onCall), R.id.select_prof_item_voice_value));
        // This professional has no UserVoiceBalance row for the user, so the minutes read "0".
        assertEquals("0", text(row(list, noMinutes), R.id.select_prof_item_voice_value));

        // with minutes: the phone dials the professional's number
        click(row(list, onCall).findViewById(R.id.select_voice_prof_call));
        Intent dial = started(list);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The dialled number is "tel:00" followed by the DID number built in professional(),
        // worked out again from the listed name's length.
        assertEquals("tel:00" + "96279" + rows.get(position(list, onCall)).getString("name").length(), dial.getDataString());

        click(row(list, awayId).findViewById(R.id.select_voice_prof_call));
        // Calling a professional who is not available for calls opens a popup that offers to
        // follow him, and no call starts.
        assertEquals(away + " cannot take calls right now. Follow to be told when available?", popupTitle(list));
        click(popup(list).getRightButton());

        // no minutes: the user is sent to the professional's packages, which a new card customer pays by card
        click(row(list, noMinutes).findViewById(R.id.select_voice_prof_call));
        assertEquals(list.getString(R.string.error_not_enough_ballance), popupTitle(list));
        // On the not-enough-balance popup, the left button sends the user to the packages of the
        // professional just tapped.
        click(popup(list).getLeftButton());
        Intent toPackages = started(list);
        assertEquals(noMinutes, toPackages.getStringExtra(Constants.PROFESSIONAL_ID));
        // The store is started by hand with the intent taken above, because started() has already
        // consumed that start.
        PackagesStoreActivity packages = start(PackagesStoreActivity.class, toPackages);
        RecyclerView grid = packages.findViewById(R.id.purchase_store_grid_view);
        waitFor("the packages", () -> grid.getAdapter() != null && !packages.loader.isShowing, 30);
        // No StripeCustomer row exists for this user, so the store marks them as not a customer.
        assertFalse(PackagesStoreActivity.userIsCustomer);
        // Row 6 is the last of the seven packages: 2 minutes for 5$ at this professional's 2.5 a
        // minute.
        click(row(grid, 6));
        assertEquals("Buy 2 minutes for 5$?", popupTitle(packages));
        click(popup(packages).getRightButton());
        // A user who is not a customer is sent to the card screen instead of being charged.
        assertEquals(CardInfoActivity.class.getName(), started(packages).getComponent().getClassName());
    }

    @Test
    public void voicePackagesAreChargedOnlyWhenPaid() throws Exception {
        signIn();
        // This row makes the store treat the user as a customer, as the check below confirms.
        Backend.create("StripeCustomer", json("user_obj", me()));
        String name = uniqueName("Seller");
        String seller = professional(name, true, 2.5);
        // Counts the transaction posts that already exist, so posts(..., posted) returns only this
        // test's posts.
        int posted = Backend.webServicePosts("RegisterProductTransactionv2").length;
        SelectVoiceCallProfessionalActivity list = openVoiceCalls();
        click(row(list, seller).findViewById(R.id.select_voice_prof_buy));
        PackagesStoreActivity packages = next(list, PackagesStoreActivity.class, 10);
        RecyclerView grid = packages.findViewById(R.id.purchase_store_grid_view);
        waitFor("the packages", () -> grid.getAdapter() != null && !packages.loader.isShowing, 30);

        assertEquals(7, grid.getAdapter().getItemCount());
        View most = row(grid, 0);
        // Row 0 holds the largest package: 40 minutes at 2.5 a minute comes to 100$.
        assertEquals("40 minutes", text(most, R.id.purchase_store_item_value));
        assertEquals("50", text(most, R.id.purchase_store_item_after));
        assertEquals("Buy for 100$", text(most, R.id.purchase_store_price));
        assertTrue(PackagesStoreActivity.userIsCustomer);

        click(row(grid, 6));
        click(popup(packages).getRightButton());
        // No BillingTestGrant row exists yet, so this charge fails.
        waitForPopup(packages, packages.getString(R.string.error_purchase_failed));
        // A failed purchase leaves two product logs and one transaction post marked FAILED, priced
        // at the package's 5.
        waitFor("the logs", () -> productLogs().size() == 2 && posts("RegisterProductTransactionv2", posted).size() == 1, 10);
        assertEquals("kuwwati.voice.5", productLog("Voice Purchase Failed 2").getString("ProductId"));
        JSONObject failed = posts("RegisterProductTransactionv2", posted).get(0);
        assertEquals("FAILED", failed.getString("PurchaseState"));
        assertEquals(5.0, failed.getDouble("Price"), 0);
        click(popup(packages).getRightButton());

        // After this grant row, the next charge goes through.
        grant("stripe");
        click(row(grid, 6));
        click(popup(packages).getRightButton());
        waitForPopup(packages, "2 minutes added to your balance.");
        JSONObject minutes = first("UserVoiceBalance", json("user_obj", me()));
        assertEquals(seller, minutes.getJSONObject("professional_obj").getString("objectId"));
        // The balance is kept in dollars, 5 for the 2 minutes, and is tied to the seller.
        assertEquals(5, minutes.getDouble("amount"), 0);
        waitFor("the success log", () -> posts("RegisterProductTransactionv2", posted).size() == 2, 10);
        assertEquals("SUCCEED", posts("RegisterProductTransactionv2", posted).get(1).getString("PurchaseState"));
        click(popup(packages).getRightButton());

        // the professional stops taking calls before the next purchase
        Backend.rest("PUT", "classes/Professional/" + seller, json("isActive", false));
        click(row(grid, 6));
        click(popup(packages).getRightButton());
        waitForPopup(packages, name + " cannot take calls right now.");
        click(popup(packages).getRightButton());
        assertTrue(packages.isFinishing());
        // The refused purchase closes the store with RESULT_OK, and the balance stays at the 5
        // from the earlier purchase.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(packages).getResultCode());
        assertEquals(5, first("UserVoiceBalance", json("user_obj", me())).getDouble("amount"), 0);
    }

    @Test
    public void sipCallRingsUnansweredAndEnds() {
        signIn();
        String callee = professional(uniqueName("Caller"), true, 2);
        voiceBalance(callee, 10);
        SelectVoiceCallProfessionalActivity list = openVoiceCalls();
        // Turned on after the list has loaded; from now on a tap on call opens the VoiceCallPopup
        // instead of dialling.
        DefaultConfig.sipEnabled = true;

        VoiceCallActivity call = sipCall(list, callee);
        // Each SIP call adds one UserToPhoneGuid row for the user, which is why the count is 2
        // after the second call.
        waitFor("the call's guid", () -> Backend.find("UserToPhoneGuid", json("user_obj", userId)).length() == 1, 20);
        ImageView mute = call.findViewById(R.id.mute_fab);
        // The mute button has no click listener until the call client is ready, so the tap waits
        // for it.
        waitFor("the Sinch client", mute::hasOnClickListeners, 10);
        click(mute);
        assertEquals(R.drawable.mute_selected, Shadows.shadowOf(mute.getDrawable()).getCreatedFromResId());
        click(call.findViewById(R.id.hang_fab));
        assertTrue(call.isFinishing());

        // nobody answers: the call ends by itself and the screen closes
        VoiceCallActivity unanswered = sipCall(list, callee);
        waitFor("the Sinch client", ((ImageView) unanswered.findViewById(R.id.mute_fab))::hasOnClickListeners, 20);
        // Advances the clock by 31 seconds with no answer; by then the call screen must be
        // finishing.
        advance(Duration.ofSeconds(31));
        assertTrue(unanswered.isFinishing());
        assertEquals(2, Backend.find("UserToPhoneGuid", json("user_obj", userId)).length());
    }

    /**
     * Taps call on the row, picks the SIP option in the popup that appears, and returns the call
     * screen that opens.
     */
    private VoiceCallActivity sipCall(SelectVoiceCallProfessionalActivity list, String professionalId) {
        click(row(list, professionalId).findViewById(R.id.select_voice_prof_call));
        VoiceCallPopup how = overlay(list, VoiceCallPopup.class);
        assertNotNull(how);
        click(how.getCallThroughSip());
        return next(list, VoiceCallActivity.class, 10);
    }
}
