/*
 * Pins a regular campaign's link data, logs a new user in and runs the Splash through to the home
 * page. It then checks that the backend holds exactly one CampaignRegistration for that user,
 * device and channel, that the user's Balance amount equals the promo value, and that the pin is
 * cleared.
 */
package com.lanlelor.android.utils;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;

import com.dordanor.classes.OpenUDID_manager;
import com.lanlelor.android.kuwwati.HomePageActivity;
import com.lanlelor.android.kuwwati.Splash;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.UUID;

/**
 * Branch campaign attribution. Branch's servers can't be reached here, so the campaign a link brought
 * is pinned as the Splash pins the link data Branch hands it (setLastCampaign).
 */
public class BranchCampaignUtilsTest extends AppTest {

    @Test
    public void aPinnedRegularCampaignIsRegisteredForTheUserAtTheStart() throws Exception {
        // The random suffix makes the lookups by campaignId below match only this test's rows.
        String campaign = "regular-" + UUID.randomUUID();
        Backend.create("Campaign", json("campaignId", campaign, "campaignType", "REGULAR", "promoValue", 2, "active", true));
        // The pinned data carries promoValue as the string "2", while the Campaign row holds the
        // number 2.
        BranchCampaignUtils.setLastCampaign(json("+clicked_branch_link", true, "+is_first_session", false,
                "campaignId", campaign, "campaignType", "REGULAR", "channel", "sms", "promoValue", "2"));
        String id = logInNewUser(json("profileComplete", true, "fullname", "Campaign User")).getObjectId();

        next(start(Splash.class), HomePageActivity.class, 40);
        // The registration is written after the home page opens, so it is polled. A second row
        // would never satisfy the length of 1.
        waitFor("the registration", () -> Backend.find("CampaignRegistration", json("campaignId", campaign)).length() == 1, 20);
        JSONObject registration = Backend.find("CampaignRegistration", json("campaignId", campaign)).getJSONObject(0);
        assertEquals(id, registration.getJSONObject("user_obj").getString("objectId"));
        assertEquals(OpenUDID_manager.getOpenUDID(), registration.getString("deviceIdentifier"));
        assertEquals("sms", registration.getString("channel"));
        JSONArray balance = Backend.find("Balance", json("user_obj", Backend.pointer("_User", id)));
        // The amount of 2 matches the promo value; nothing in this test sets the balance
        // beforehand.
        assertEquals(2, balance.getJSONObject(0).getDouble("amount"), 0);
        // Clearing the pin may come after the registration is stored, hence the wait rather than a
        // direct check.
        waitFor("the campaign to be unpinned", () -> BranchCampaignUtils.getLastCampaign() == null, 10);
    }
}
