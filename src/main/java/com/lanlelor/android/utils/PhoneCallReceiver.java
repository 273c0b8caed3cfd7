/*
 * Turns phone call-state callbacks into notifications on MyUtility.phoneCallObservable.
 * registerReceiver builds a PhoneStateListener that passes each state to handleCallStateReceived.
 * That method compares the state with the previous one, kept in a static field, and notifies
 * observers on a new idle or ringing state, or when a ringing call goes offhook. The context given
 * to registerReceiver and unregisterReceiver must be a GeneralActivity, since both cast it.
 */
package com.lanlelor.android.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanlelor.android.kuwwati.GeneralActivity;

public class PhoneCallReceiver{

    /**
     * -1 matches none of the TelephonyManager states, so the first idle or ringing state seen
     * counts as a change.
     */
    private static int prevPhoneCallState = -1;
    public static PhoneStateListener phoneCallListener;

    public static void handleCallStateReceived(int callState){
        if (callState == TelephonyManager.CALL_STATE_IDLE){
            if (callState != prevPhoneCallState){
                MyUtility.phoneCallObservable.notifyAllObservers();
            }
        }else if(callState == TelephonyManager.CALL_STATE_OFFHOOK){
            // Only answering a ringing call notifies here; going offhook straight from idle does
            // not.
            if(prevPhoneCallState == TelephonyManager.CALL_STATE_RINGING){
                MyUtility.phoneCallObservable.notifyAllObservers();
            }
        }else if(callState == TelephonyManager.CALL_STATE_RINGING){
            if(callState != prevPhoneCallState){
                MyUtility.phoneCallObservable.notifyAllObservers();
            }
        }

        prevPhoneCallState = callState;
    }

    public static void registerReceiver(Context context){
        phoneCallListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                PhoneCallReceiver.handleCallStateReceived(state);
            }
        };
        ((GeneralActivity)context).registerPhoneStateListener(phoneCallListener);
    }

    public static void unregisterReceiver(Context context){
        // Calling this before registerReceiver does nothing, because no listener exists yet.
        if (phoneCallListener != null) {
            ((GeneralActivity) context).unRegisterPhoneStateListener(phoneCallListener);
        }
    }
}
