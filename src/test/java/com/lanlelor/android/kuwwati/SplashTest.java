/*
 * Runs Splash against different backend states and checks where each one leads. With no user it
 * goes to login. A verified user with a complete profile reaches home, and an unverified user goes
 * to login. A professional account gets an upgrade popup and can log out from it. Under
 * maintenance it stops at a popup. With no config it shows a no-internet dialog whose OK finishes
 * Splash. The web-service override and the maintenance flag are static, so the @After method
 * resets both.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class SplashTest extends AppTest {

    @After
    public void restoreWebService() {
        Backend.clearWebServiceOverride();
        // The maintenance case sets this static flag, and it would otherwise carry over into later
        // tests.
        AnalyticsActivity.underMaintenanceFlagOn = false;
    }

    @Test
    public void withNoUserTheStartReachesLogin() {
        Splash splash = start(Splash.class);
        next(splash, LoginActivity.class, 40);
    }

    @Test
    public void aVerifiedUserWithACompleteProfileReachesHome() {
        logInNewUser(json("profileComplete", true, "fullname", "Home User"));
        Splash splash = start(Splash.class);
        HomePageActivity home = next(splash, HomePageActivity.class, 40);
        // the home screen's loads answer before the test ends, not into the next test's start
        waitFor("the home screen's loads", () -> home.findViewById(R.id.settings_logout).hasOnClickListeners()
                && ((RecyclerView) home.findViewById(R.id.home_page_grid_view)).getAdapter() != null, 30);
        // One more second of run time lets late callbacks finish inside this test.
        runFor(1000);
    }

    @Test
    public void aUserWhoseEmailIsNotVerifiedIsSentToLogin() {
        String email = Backend.uniqueEmail("unverified");
        Backend.newUser(email, "pw-123456", false, json("profileComplete", true, "fullname", "Unverified User"));
        logIn(email, "pw-123456");
        Splash splash = start(Splash.class);
        next(splash, LoginActivity.class, 40);
    }

    @Test
    public void aProfessionalInTheUserAppIsAskedToUpgradeAndLoggedOut() {
        // A Professional row with one ability is created, and the new user points to it through
        // professional_obj.
        String prof = Backend.create("Professional", json("name", "Prof", "abilities", new JSONArray().put("1"), "appLanguage", "en"));
        logInNewUser(json("profileComplete", true, "fullname", "Prof", "professional_obj", Backend.pointer("Professional", prof)));
        Splash splash = start(Splash.class);
        String upgrade = splash.getString(R.string.update_application_for_professional);
        waitFor("the upgrade popup", () -> shows(splash, upgrade), 40);
        // 31 seconds pass with the popup up and no screen starts.
        advance(Duration.ofSeconds(31));
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());

        // The popup's right button is the one that logs the user out.
        splash.findViewById(R.id.popup_right_button).performClick();
        waitFor("the logout", () -> ParseUser.getCurrentUser() == null, 20);
    }

    @Test
    public void underMaintenanceTheStartStopsAtThePopup() throws Exception {
        // The normal config is fetched and only UnderMaintenance is changed, so every other value
        // stays as served.
        JSONObject config = Backend.webServiceConfig().put("UnderMaintenance", "True");
        Backend.overrideWebService(json("GetConfigResult", new JSONArray().put(config)));
        Splash splash = start(Splash.class);
        String maintenance = splash.getString(R.string.under_maintenance_message);
        waitFor("the maintenance popup", () -> shows(splash, maintenance), 40);
        // Splash sets the static flag as well as showing the popup.
        assertTrue(AnalyticsActivity.underMaintenanceFlagOn);
        advance(Duration.ofSeconds(31));
        // Extra run time after the clock jump lets posted work run before the check that nothing
        // started.
        runFor(2000);
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutAConfigTheStartShowsNoInternetAndOkCloses() {
        // A JSON null as GetConfigResult leaves Splash with no config at all.
        Backend.overrideWebService(json("GetConfigResult", JSONObject.NULL));
        Splash splash = start(Splash.class);
        String noInternet = splash.getString(R.string.no_internet);
        waitFor("the no-internet dialog", () -> shows(splash, noInternet), 40);
        advance(Duration.ofSeconds(31));
        runFor(2000);
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK finishes Splash and starts no other screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(500);
        assertTrue(splash.isFinishing());
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }
}
