/*
 * Stand-in for the Sinch SDK's Call, which no registry serves. Calling is not rebuilt: a call
 * never connects. It ends once, and its listeners hear onCallEnded later on the main looper, as
 * from the SDK; hangup() ends it the same way if it has not ended yet.
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Call {

    private final List<CallListener> listeners = new ArrayList<CallListener>();
    private boolean ended;

    Call() {
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    public void hangup() {
        end();
    }

    void end() {
        if (ended) {
            return;
        }
        ended = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : new ArrayList<CallListener>(listeners)) {
                    listener.onCallEnded(Call.this);
                }
            }
        });
    }
}
