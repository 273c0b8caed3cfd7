/*
 * Stand-in for Fabric Answers, which no registry serves. Analytics is not rebuilt: the events
 * are accepted and logged. Branch's answers-shim (on the class path) calls logCustom too.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "logCustom " + event);
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, "logPurchase " + event);
    }
}
