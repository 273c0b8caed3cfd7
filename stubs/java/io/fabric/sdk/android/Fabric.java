/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), which no registry serves. Analytics is not
 * rebuilt: with() accepts the kits and logs them.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "with " + kit.getClass().getName());
        }
    }
}
