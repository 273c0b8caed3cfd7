/*
 * Checks the remote debug log end to end. Each test logs in a new user with enableLogging on or
 * off, creates a professional, opens the voice-package store for it, and then reads that user's
 * ApplicationLog rows back from the backend. user must run before openPackages, because it sets
 * professionalId, which openPackages and the expected log text both read.
 */
package com.lanlelor.android.utils;

import android.content.Intent;

import com.lanlelor.android.kuwwati.PackagesStoreActivity;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Log.parse: the remote debug log (ApplicationLog rows) of a user whose enableLogging is on, and none for
 * anyone else; here from the voice-package store, which logs each step of loading its packages.
 */
public class LogTest extends AppTest {

    @Test
    public void aUserWithLoggingOnLeavesApplicationLogRows() throws Exception {
        String userId = user(true);
        PackagesStoreActivity store = openPackages();
        JSONObject[] found = new JSONObject[1];
        // The one-slot array carries the matched row out of the lambda, and waitFor polls with a
        // limit of 20 until row finds it. The prefix "1)" picks step one only: "10) ..." starts
        // with "10", not "1)".
        waitFor("the first step's log row", () -> (found[0] = row(logs(userId), "1)")) != null, 20);
        JSONObject first = found[0];
        assertEquals("VoicePackages", first.getString("tag"));
        // The expected text embeds professionalId, so the row must come from this test's
        // professional and not an earlier one.
        assertEquals("1) getting the voice packages with professional id " + professionalId + " and name Log Prof",
                first.getString("log"));
        assertEquals(store.getDeviceIdentifier(), first.getString("deviceIdentifier"));
    }

    @Test
    public void aUserWithLoggingOffLeavesNone() throws Exception {
        String userId = user(false);
        openPackages();
        // An absence can't be awaited, so the app runs for a fixed 4000 before the rows are
        // counted.
        runFor(4000);
        assertEquals(0, logs(userId).length());
    }

    private String professionalId;

    /**
     * The image file is set because openPackages passes its URL as an extra.
     */
    private String user(boolean logging) {
        String id = logInNewUser(Backend.json("fullname", "Log User", "profileComplete", true,
                "enableLogging", logging)).getObjectId();
        professionalId = Backend.create("Professional", Backend.json("name", "Log Prof", "abilities", new JSONArray(),
                "image", Backend.json("__type", "File", "name", "log-prof.png")));
        return id;
    }

    /** The voice-package store, as the voice call list opens it for a professional. */
    private PackagesStoreActivity openPackages() throws Exception {
        ParseObject professional = ParseQuery.getQuery("Professional").get(professionalId);
        Intent intent = new Intent(app(), PackagesStoreActivity.class)
                .putExtra(Constants.PROFESSIONAL_ID, professional.getObjectId())
                .putExtra(Constants.PROFESSIONAL_NAME, professional.getString("name"))
                .putExtra(Constants.PROFESSIONAL_IMAGE, professional.getParseFile("image").getUrl());
        return start(PackagesStoreActivity.class, intent);
    }

    /**
     * Returns the first row whose log text starts with step, or null when none does, as with an
     * empty array.
     */
    private static JSONObject row(JSONArray rows, String step) {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString("log").startsWith(step)) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray logs(String userId) {
        return Backend.find("ApplicationLog", Backend.json("user_obj", Backend.pointer("_User", userId)));
    }
}
