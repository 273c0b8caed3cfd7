/*
 * Stand-in for the Twitter Kit's TwitterCore, which no registry serves. Sign-in is not rebuilt:
 * its session manager never holds an active session.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore instance = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
