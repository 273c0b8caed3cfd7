/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult, which no registry
 * serves. The only result here: there is no YouTube service to play with.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
