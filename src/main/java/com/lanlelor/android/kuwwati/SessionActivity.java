/*
 * Base activity that tracks whether the app is in the foreground, starts and ends Flurry sessions
 * on start and stop, and holds a shared Mixpanel instance that is flushed on destroy. Session
 * start and stop listeners from the parent class flip the static isBackground flag through
 * onForeground and onBackground. The listeners are registered again on each resume, after the
 * locale is applied. updateLastLogin writes device, location and environment details to the
 * current Parse user and saves them in the background.
 */
package com.lanlelor.android.kuwwati;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dordanor.classes.LiveUsersObject;
import com.dordanor.management.LoadAnalyticsIntoDataBase;
import com.lanlelor.android.raw.database.LastLogin;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.RootUtil;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionActivity extends ApplicationSessionActivity {
    /**
     * Mixpanel
     */
    public static MixpanelAPI mixpanel;
    /**
     * Static, so one flag is shared by every activity; it stays true until a session start
     * callback runs.
     */
    public static boolean isBackground = true;
    private ApplicationSessionActivity.SessionStartedListener sessionStart;
    private ApplicationSessionActivity.SessionStoppedListener sessionStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionStart = new ApplicationSessionActivity.SessionStartedListener() {
            @Override
            public void onSessionStarted() {
                onForeground();
            }
        };
        sessionStop = new ApplicationSessionActivity.SessionStoppedListener() {

            @Override
            public void onSessionStopped() {
                onBackground();
            }
        };
        setOnSessionStartedListener(sessionStart);
        setOnSessionStoppedListener(sessionStop);
        // Static, so each subclass instance replaces it in its own onCreate.
        mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));
    }

    @Override
    protected void onResume() {
        // The locale is taken from the stored language id and applied on every resume, before the
        // parent's resume runs.
        String locale = MyUtility.getStringLocaleDependingOnLanguage(MyUtility.getLanguageId());
        MyUtility.setLocale(locale, this);
        setOnSessionStartedListener(sessionStart);
        setOnSessionStoppedListener(sessionStop);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Treats a screen that is off as background and a screen that is on as foreground, and calls a
     * handler only when that changes the flag.
     */
    private void checkPower() {
        PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOff;
        // isInteractive exists from API 20 (KITKAT_WATCH), and isScreenOn is used below that.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOff = !powerMgr.isInteractive();
        } else {
            isScreenOff = !powerMgr.isScreenOn();
        }
        if (isScreenOff) {
            if (!isBackground) {
                onBackground();
            }
        } else {
            if (isBackground) {
                onForeground();
            }
        }

    }

    protected void onBackground() {
        isBackground = true;
        Log.i("", "the app is going to background");
    }

    protected void onForeground() {
        isBackground = false;
        Log.i("", "the app is going to foreground");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mixpanel != null)
            mixpanel.flush();
    }

    /**
     * Returns early when no user is logged in. If a JSON read fails, the rest of the
     * userInformation steps are skipped, but the language, the device id and the counter are still
     * set and saved.
     */
    protected void updateLastLogin(String deviceId) {
        if (ParseUser.getCurrentUser() == null) return;
        ParseUser user = ParseUser.getCurrentUser();
        try {
            LiveUsersObject live = new LiveUsersObject(this);
            JSONObject userInfo = live.getObject();
            userInfo.put("AppLanguageId", MyUtility.getLanguageId());
            user.put(LastLogin.countryISO, userInfo.getString("Country"));
            user.put(LastLogin.geoLongitude, userInfo.getDouble("GeoLongitude"));
            user.put(LastLogin.geoLatitude, userInfo.getDouble("GeoLatitude"));

            LoadAnalyticsIntoDataBase lad = new LoadAnalyticsIntoDataBase();
            lad.initialize(this);

            userInfo.put("ConnectionType", lad.getConnectionType());
            userInfo.put("CarrierName", lad.getCarrierName());
            userInfo.put("TimeZone", lad.getTimeZone());
            userInfo.put("DeviceLanguage", lad.getDeviceLanguage());
            userInfo.put("PlatformVersion", lad.getPlatformVersion());
            userInfo.put("PlatformDeviceType", lad.getPlatformDevice());
            userInfo.put("AvaiableRam", MyUtility.getAvailableMemory(this));
            userInfo.put("isJailbroken", RootUtil.isDeviceRooted());
            user.put(LastLogin.userInformation, userInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        user.put(LastLogin.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
        user.put(LastLogin.deviceIdentifier, deviceId);

        // foreground_counter switches between 0 and 1: a stored 1 becomes (1 + 1) % 2 = 0, a
        // stored 0 becomes 1, and a missing value starts at 0.
        if (user.has(LastLogin.foreground_counter))
            user.put(LastLogin.foreground_counter, (user.getInt(LastLogin.foreground_counter) + 1) % 2);
        else user.put(LastLogin.foreground_counter, 0);
        user.saveInBackground();
    }
}
