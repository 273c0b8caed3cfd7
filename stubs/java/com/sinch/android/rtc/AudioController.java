/*
 * Stand-in for the Sinch SDK's AudioController, which no registry serves. There is no call audio
 * here, so the calls are accepted and do nothing.
 */
package com.sinch.android.rtc;

public class AudioController {

    AudioController() {
    }

    public void mute() {
    }

    public void unmute() {
    }

    public void enableSpeaker() {
    }

    public void disableSpeaker() {
    }
}
