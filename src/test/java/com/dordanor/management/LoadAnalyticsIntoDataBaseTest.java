/*
 * Checks that a network location known to the app is turned into a country code by the geocoder.
 * That code is carried in the RemoveLiveUser post sent on leaving, and after a second start it is
 * written on the logged-in user's record. The geocoder shadow answers any point with a KW address
 * at the same coordinates, so the outcome rests only on the location placed on the location
 * manager. Both providers are enabled, but only the network provider has a last known location.
 */
package com.dordanor.management;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.dordanor.classes.OpenUDID_manager;
import com.lanlelor.android.kuwwati.HomePageActivity;
import com.lanlelor.android.kuwwati.Splash;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device's location and country (Android's Geocoder), as the analytics and the user's record carry them. */
public class LoadAnalyticsIntoDataBaseTest extends AppTest {

    /** The platform's geocoder (a network service on a device) as it answers for a point in Kuwait. */
    @Implements(Geocoder.class)
    public static class GeocoderInKuwait {
        /**
         * Geocoder.isPresent is static on the platform class, so its shadow is static too; true
         * makes a geocoder count as available.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The requested coordinates are echoed back, so the latitude and longitude later found
            // in the posts and the user record can be checked against the location set below.
            Address address = new Address(Locale.ENGLISH);
            address.setCountryCode("KW");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = GeocoderInKuwait.class)
    public void aDeviceInKuwaitIsReportedAndRecordedOnTheUserAsKW() throws Exception {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location kuwait = new Location(LocationManager.NETWORK_PROVIDER);
        kuwait.setLatitude(29.3759);
        kuwait.setLongitude(47.9774);
        kuwait.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, kuwait);

        // The profile is marked complete; the start below expects to reach HomePageActivity.
        String id = logInNewUser(json("profileComplete", true, "fullname", "Kuwait User")).getObjectId();
        next(start(Splash.class), HomePageActivity.class, 40);
        waitFor("the country", () -> "KW".equals(DordaNorUtils.getAnalyticsObject(app()).getCountry()), 20);
        String device = OpenUDID_manager.getOpenUDID();
        // Counted before leaving; used as an index, this count picks the first removal post sent
        // after leaving.
        int removals = Backend.webServicePostsBy("RemoveLiveUser", device).length;
        leaveApp();
        waitFor("the live user's removal", () -> Backend.webServicePostsBy("RemoveLiveUser", device).length > removals, 20);
        JSONObject removal = Backend.webServicePostsBy("RemoveLiveUser", device)[removals].getJSONObject("body");
        assertEquals("KW", removal.getString("Country"));
        // The 1e-6 tolerance allows for the coordinate passing through JSON as a double.
        assertEquals(29.3759, removal.getDouble("GeoLatitude"), 1e-6);

        // the next start records the country on the user
        next(start(Splash.class), HomePageActivity.class, 40);
        // Polls the user record through REST until the country appears.
        waitFor("the user's country", () -> "KW".equals(Backend.rest("GET", "users/" + id, null).optString("countryISO")), 20);
        JSONObject user = Backend.rest("GET", "users/" + id, null);
        assertEquals(47.9774, user.getDouble("geoLongitude"), 1e-6);
        // userInformation holds a JSON object stored as a string, so it is parsed a second time.
        assertEquals("KW", new JSONObject(user.getString("userInformation")).getString("Country"));
    }
}
