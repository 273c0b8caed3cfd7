package com.parse;

/**
 * Robolectric keeps static state between tests while each test starts the Application anew: undoes
 * Parse.initialize and ParseFacebookUtils.initialize, so that the next test's Application can run them.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    public static void reset() {
        Parse.eventuallyQueue = null; // its onDestroy fails once the test's Android is gone
        Parse.destroy();
        ParseFacebookUtils.isInitialized = false;
        ParseFacebookUtils.controller = null;
    }
}
