/*
 * Tests, against a stubbed web service, that a start through the splash screen stores the returned
 * configuration and starts the analytics agent with the key of the provider it knows. It also
 * checks that leaving and returning to the app drive the live-user and analytics-event posts. Post
 * counts for this device are taken before each step, and each wait compares against that earlier
 * count rather than an absolute number. After each test the web-service override is cleared, so
 * the next test sees the default backend.
 */
package com.dordanor.management;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordanor.classes.OpenUDID_manager;
import com.lanlelor.android.kuwwati.LoginActivity;
import com.lanlelor.android.kuwwati.Splash;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.utils.MyUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The analytics and configuration session the app keeps with its web service. */
public class DordaNorManagerTest extends AppTest {

    @After
    public void restoreWebService() {
        // Runs even when the test fails, so a stubbed configuration never leaks into later tests.
        Backend.clearWebServiceOverride();
    }

    @Test
    public void theStartTakesTheConfigurationAndTheSessionIsReportedOnForegroundAndBackground() throws Exception {
        String logo = "http://127.0.0.1:1338/files/splash-test.png";
        JSONObject config = Backend.webServiceConfig().put("PCR", "10").put("PCG", "20").put("PCB", "30")
                .put("Language", new JSONArray().put("2").put("4")).put("UseCloudSplashScreen", "true").put("MainLogo", logo);
        // a provider the app doesn't know comes first; the known one and the app's own posts still run
        JSONArray providers = new JSONArray().put(json("SecretKey", "", "TypeKey", "other-test", "TypeName", "other"))
                .put(json("SecretKey", "", "TypeKey", "flurry-test", "TypeName", "localytics"));
        Backend.overrideWebService(json("GetConfigResult", new JSONArray().put(config), "GetAnalyticsResult", providers));

        String device = OpenUDID_manager.getOpenUDID();
        int lives = posts("RegisterLiveUser", device), removals = posts("RemoveLiveUser", device);
        int events = posts("RegisterAnalytics", device);
        next(start(Splash.class), LoginActivity.class, 40);
        assertTrue(MyUtility.shouldUseCloudSplash());
        assertEquals(logo, MyUtility.getSplashUrl(app()));
        assertEquals("10,20,30", MyUtility.GetInfo(Constants.PCR) + "," + MyUtility.GetInfo(Constants.PCG) + ","
                + MyUtility.GetInfo(Constants.PCB));
        // The Language array is stored as its JSON text, not as a joined list.
        assertEquals("[\"2\",\"4\"]", MyUtility.GetInfo(Constants.APP_LANGUAGES));
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.endsWith("key flurry-test")));
        waitFor("the live user", () -> posts("RegisterLiveUser", device) > lives, 20);
        // events joins the InAppAction of each RegisterAnalytics post made since the start; the
        // first must be the foreground event.
        assertTrue(events(device, events).startsWith("APP_FOREGROUND"));

        leaveApp();
        waitFor("the live user's removal", () -> posts("RemoveLiveUser", device) == removals + 1, 20);
        // The index of the newest post, expected to be the background event; events after
        // returning are read from this same index.
        int left = posts("RegisterAnalytics", device) - 1;
        assertEquals("APP_BACKGROUND", events(device, left));
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.startsWith("onEndSession")));

        int back = posts("RegisterLiveUser", device);
        returnToApp();
        // Both conditions must hold together: one more RegisterLiveUser post, and exactly the two
        // events in order, since left.
        waitFor("the live user again and the foreground event", () -> posts("RegisterLiveUser", device) == back + 1
                && "APP_BACKGROUND APP_FOREGROUND".equals(events(device, left)), 20);
    }

    private static int posts(String endpoint, String device) {
        return Backend.webServicePostsBy(endpoint, device).length;
    }

    /** The events this device reported, from the given one on. */
    private static String events(String device, int from) {
        JSONObject[] posts = Backend.webServicePostsBy("RegisterAnalytics", device);
        StringBuilder events = new StringBuilder();
        for (int i = from; i < posts.length; i++) {
            // A space goes before every event but the first; for example, two posts give
            // "APP_BACKGROUND APP_FOREGROUND".
            events.append(events.length() > 0 ? " " : "").append(posts[i].optJSONObject("body").optString("InAppAction"));
        }
        return events.toString();
    }
}
