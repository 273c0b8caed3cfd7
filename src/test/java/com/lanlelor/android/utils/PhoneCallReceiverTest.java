package com.lanlelor.android.utils;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lanlelor.android.kuwwati.VoiceCallActivity;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * PhoneCallReceiver and PhoneCallObservable: the phone's call state reaches the voice call screen, which
 * hangs up for a ringing phone or a phone call that ended, but not for the user's own call going off hook.
 */
public class PhoneCallReceiverTest extends AppTest {

    @Test
    public void thePhonesCallsEndTheVoiceCall() throws Exception {
        logInNewUser(Backend.json("fullname", "Phone User", "profileComplete", true));
        String id = Backend.create("Professional", Backend.json("name", "Voice Prof", "abilities", new JSONArray(),
                "availableForCall", true, "DIDNumber", "12345", "image", Backend.json("__type", "File", "name", "voice-prof.png")));
        ParseObject professional = ParseQuery.getQuery("Professional").get(id);

        // a ringing phone ends the call screen at once
        VoiceCallActivity call = openCall(professional);
        phone(call).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(call.isFinishing());
        phone(call).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // the user's own call going off hook leaves it; that call ending ends it
        call = openCall(professional);
        phone(call).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(call.isFinishing());
        phone(call).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(call.isFinishing());
    }

    /** The call screen as the voice call list opens it for a professional (a SIP call). */
    private VoiceCallActivity openCall(ParseObject professional) {
        Intent intent = new Intent(app(), VoiceCallActivity.class).putExtra(Constants.PROFESSIONAL_OBJECT, professional);
        return start(VoiceCallActivity.class, intent);
    }

    private static ShadowTelephonyManager phone(VoiceCallActivity call) {
        return Shadows.shadowOf(call.getSystemService(TelephonyManager.class));
    }
}
