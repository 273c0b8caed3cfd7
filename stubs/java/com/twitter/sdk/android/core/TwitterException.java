/*
 * Stand-in for the Twitter Kit's TwitterException, which no registry serves.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
