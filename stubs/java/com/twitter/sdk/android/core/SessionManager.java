/*
 * Stand-in for the Twitter Kit's SessionManager, which no registry serves. No account can sign in
 * here, so there is never an active session.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    public T getActiveSession() {
        return null;
    }
}
