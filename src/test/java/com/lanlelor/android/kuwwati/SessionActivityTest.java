/*
 * Checks two things the shared activity base does when the app runs as a logged-in user. It checks
 * that a start from Splash writes the device and login details onto the user row, and that the
 * maintenance popup follows the UnderMaintenance config each time the app returns to the
 * foreground.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dordanor.classes.OpenUDID_manager;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The work every screen's base classes do for the session: the user's last login and the maintenance popup. */
public class SessionActivityTest extends AppTest {

    /**
     * Runs after each test so that a left-over config override or a static maintenance flag cannot
     * carry into the next test.
     */
    @After
    public void restoreWebService() {
        Backend.clearWebServiceOverride();
        AnalyticsActivity.underMaintenanceFlagOn = false;
    }

    @Test
    public void theStartRecordsTheLastLoginAndMaintenanceShowsWhenTheAppReturns() throws Exception {
        String id = logInNewUser(json("profileComplete", true, "fullname", "Session User")).getObjectId();
        HomePageActivity home = next(start(Splash.class), HomePageActivity.class, 40);
        // userInformation is written some time after the start, so the test waits for it before
        // reading the other fields.
        waitFor("the last login", () -> Backend.rest("GET", "users/" + id, null).has("userInformation"), 20);
        JSONObject user = Backend.rest("GET", "users/" + id, null);
        assertEquals(OpenUDID_manager.getOpenUDID(), user.getString("deviceIdentifier"));
        assertEquals("en", user.getString("appLanguage"));
        assertEquals(0, user.getInt("foreground_counter"));
        JSONObject info = new JSONObject(user.getString("userInformation"));
        assertEquals(2, info.getInt("AppLanguageId"));
        assertEquals("en-US", info.getString("DeviceLanguage"));
        assertEquals(android.os.Build.VERSION.RELEASE, info.getString("PlatformVersion"));
        assertFalse(info.getBoolean("isJailbroken"));

        String maintenance = home.getString(R.string.under_maintenance_message);
        // Only UnderMaintenance is changed on the normal web-service config, so every other
        // setting stays as seeded.
        JSONObject config = Backend.webServiceConfig().put("UnderMaintenance", "True");
        Backend.overrideWebService(json("GetConfigResult", new JSONArray().put(config)));
        // The config is read again when the app comes back, so the popup only appears after
        // leaving and returning.
        leaveApp();
        returnToApp();
        waitFor("the maintenance popup", () -> shows(home, maintenance), 20);

        Backend.clearWebServiceOverride();
        leaveApp();
        returnToApp();
        waitFor("the maintenance popup to go", () -> !shows(home, maintenance), 20);
        // Once maintenance is off, the static flag must be cleared as well as the popup removed.
        assertFalse(AnalyticsActivity.underMaintenanceFlagOn);
    }
}
