/*
 * Checks the settings drawer of the professional home screen reached from Splash. One test taps
 * each row and checks the intent it launches and the extras it carries. The other raises
 * profUpdateVersion in the server config so that an update row is added at the end.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;

import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.DashboardType;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.json.JSONArray;
import org.junit.Test;

import static com.lanlelor.android.kuwwati.SettingsDrawerTest.assertScreen;
import static com.lanlelor.android.kuwwati.SettingsDrawerTest.keys;
import static com.lanlelor.android.kuwwati.SettingsDrawerTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The settings rows of the professional's drawer (SettingsAdapter over MyUtility.getProfSettings), reached
 * from the start of the professional app (versionCode 501).
 */
public class SettingsDrawerProfTest extends AppTest {

    @Test
    public void eachRowOfTheProfessionalsDrawerOpensItsScreen() {
        String id = logInProfessional();
        ProfessionalHomePageActivity home = next(start(Splash.class), ProfessionalHomePageActivity.class, 40);

        // the seeded config names no newer version: no update row
        assertEquals("[messages, statistics, wallet, professionals, language, help]", keys(home).toString());
        // tapRow returns the intent the row started, so its extras can be checked as well as its
        // target screen.
        Intent messages = tapRow(home, "messages");
        assertScreen(DashboardActivity.class, messages);
        assertEquals(DashboardType.PROFESSIONAL_INBOX, messages.getSerializableExtra(Constants.DASHBOARD_TYPE));
        assertScreen(ProfessionalStatsActivity.class, tapRow(home, "statistics"));
        assertScreen(WalletActivity.class, tapRow(home, "wallet"));
        assertScreen(ProfsActivity.class, tapRow(home, "professionals"));
        assertScreen(LanguageActivity.class, tapRow(home, "language"));
        Intent help = tapRow(home, "help");
        assertScreen(ContactUsActivity.class, help);
        // The help screen is given the logged-in user's id, not the Professional id.
        assertEquals(id, help.getStringExtra(Constants.CONTACT_US_USER_ID));
    }

    @Test
    public void theUpdateRowShowsWhenTheConfigNamesANewerVersion() {
        logInProfessional();
        // 502 is above the app's versionCode of 501, which is what makes the update row appear.
        setProfUpdateVersion(502);
        try {
            ProfessionalHomePageActivity home = next(start(Splash.class), ProfessionalHomePageActivity.class, 40);
            assertEquals("update", keys(home).get(keys(home).size() - 1));
            Intent update = tapRow(home, "update");
            assertScreen(UpdateActivity.class, update);
            assertTrue(update.getBooleanExtra(Constants.UPDATE_FROM_SETTINGS, false));
        } finally {
            // Done in finally so that a failing assertion still leaves the version at 0 and later
            // tests see no update row.
            setProfUpdateVersion(0);
        }
    }

    private static String logInProfessional() {
        // The professional has an empty abilities array; the user account is tied to it only
        // through professional_obj.
        String prof = Backend.create("Professional", Backend.json("name", "Drawer Prof", "abilities", new JSONArray()));
        return logInNewUser(Backend.json("fullname", "Drawer Prof",
                "profileComplete", true, "professional_obj", Backend.pointer("Professional", prof))).getObjectId();
    }

    private static void setProfUpdateVersion(int version) {
        Backend.rest("PUT", "config", Backend.json("params", Backend.json("profUpdateVersion", version)));
    }
}
