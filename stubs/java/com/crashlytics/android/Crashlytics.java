/*
 * Stand-in for the Crashlytics kit, which no registry serves. Splash passes it to Fabric.with;
 * crash reporting is not rebuilt.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
