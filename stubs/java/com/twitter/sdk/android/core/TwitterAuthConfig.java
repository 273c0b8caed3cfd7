/*
 * Stand-in for the Twitter Kit's TwitterAuthConfig, which no registry serves. It only carries the
 * consumer key and secret into the stand-in Twitter kit; nothing signs in with them.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
