/*
 * Stand-in for the Twitter Kit's TwitterSession, which no registry serves. FreeStoreActivity only
 * holds and passes it on; no session is ever made by the stand-ins.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
}
