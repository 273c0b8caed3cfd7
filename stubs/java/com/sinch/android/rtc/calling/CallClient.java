/*
 * Stand-in for the Sinch SDK's CallClient, which no registry serves. A SIP call it places never
 * connects and ends unanswered (see Call).
 */
package com.sinch.android.rtc.calling;

public class CallClient {

    public Call callSip(String sipAddress) {
        return new Call();
    }
}
