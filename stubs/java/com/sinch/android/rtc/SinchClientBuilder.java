/*
 * Stand-in for the Sinch SDK's SinchClientBuilder, which no registry serves. The stand-in client
 * connects to nothing, so the settings are accepted and not used.
 */
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder {

    SinchClientBuilder() {
    }

    public SinchClientBuilder context(Context context) {
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        return this;
    }

    public SinchClientBuilder applicationSecret(String applicationSecret) {
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        return this;
    }

    public SinchClientBuilder callerIdentifier(String callerIdentifier) {
        return this;
    }

    public SinchClient build() {
        return new SinchClient();
    }
}
