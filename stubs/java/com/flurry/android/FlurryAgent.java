/*
 * Stand-in for Flurry's FlurryAgent: no registry serves a Flurry that has
 * onStartSession(Context, String), which the code calls. Analytics is not rebuilt: the calls are
 * accepted and logged.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context) {
        Log.i(TAG, "onStartSession " + context.getClass().getName());
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + context.getClass().getName() + " key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context.getClass().getName());
    }

    public static void setGender(byte gender) {
        Log.i(TAG, "setGender " + gender);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters);
    }
}
