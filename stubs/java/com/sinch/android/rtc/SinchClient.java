/*
 * Stand-in for the Sinch SDK's SinchClient, which no registry serves. Calling is not rebuilt:
 * start() reports the client started (later, on the main looper, as the SDK would), and a call it
 * places never connects and ends (see calling.Call).
 */
package com.sinch.android.rtc;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.CallClient;

import java.util.ArrayList;
import java.util.List;

public class SinchClient {

    private final List<SinchClientListener> listeners = new ArrayList<SinchClientListener>();
    private final AudioController audioController = new AudioController();
    private final CallClient callClient = new CallClient();

    SinchClient() {
    }

    public void setSupportCalling(boolean supportCalling) {
    }

    public void startListeningOnActiveConnection() {
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SinchClientListener listener : new ArrayList<SinchClientListener>(listeners)) {
                    listener.onClientStarted(SinchClient.this);
                }
            }
        });
    }

    public AudioController getAudioController() {
        return audioController;
    }

    public CallClient getCallClient() {
        return callClient;
    }
}
