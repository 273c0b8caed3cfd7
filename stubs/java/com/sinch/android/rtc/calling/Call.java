/*
 * Stand-in for the Sinch SDK's Call, which no registry serves. Calling is not rebuilt: a call
 * never connects. It ends once, and its listeners hear onCallEnded later on the main looper, as
 * from the SDK: when nobody has answered within RING_TIMEOUT_MS, or at once after hangup().
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Call {

    /**
     * How long an unanswered call rings before it ends.
     */
    static final long RING_TIMEOUT_MS = 30000;

    private final List<CallListener> listeners = new ArrayList<CallListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ended;

    Call() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                end();
            }
        }, RING_TIMEOUT_MS);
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : new ArrayList<CallListener>(listeners)) {
                    listener.onCallEnded(Call.this);
                }
            }
        });
    }
}
