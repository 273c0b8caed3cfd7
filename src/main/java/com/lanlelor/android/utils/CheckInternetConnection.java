/*
 * Reports whether the device's active network is connected, using an Activity's
 * ConnectivityManager.
 */
package com.lanlelor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {

    private Activity activity;

    /**
     * The context must be an Activity; any other Context makes this cast throw ClassCastException.
     */
    public CheckInternetConnection(Context context) {
        this.activity = (Activity) context;
    }
    /**
     * Checks whether the active network is connected
     **/
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
