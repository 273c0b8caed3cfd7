/*
 * Stand-in for the Twitter Kit's Fabric kit com.twitter.sdk.android.Twitter, which no registry
 * serves. MyUtility.initializeTwitter passes it to Fabric.with; the stand-in kit does nothing.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    public Twitter(TwitterAuthConfig authConfig) {
    }
}
