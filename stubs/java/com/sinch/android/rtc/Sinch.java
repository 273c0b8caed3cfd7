/*
 * Stand-in for the Sinch SDK's entry point, which no registry serves. Calling is not rebuilt:
 * see SinchClient and calling.Call.
 */
package com.sinch.android.rtc;

public class Sinch {

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
