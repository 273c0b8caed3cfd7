package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

public class WalletProfTest extends AppTest {

    /** Frames only as the clock moves: the loader's endless animation would never let idle() end. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private static String rowOf(String className, String key, String pointerClass, String id) {
        JSONArray[] found = new JSONArray[1];
        waitFor(className + " of " + id, () -> (found[0] = Backend.find(className, json(key, pointer(pointerClass, id)))).length() > 0, 10);
        return found[0].optJSONObject(0).optString("objectId");
    }

    @Test
    public void theWalletShowsWhatWasPaidAndWhatRemains() {
        ProfessionalRun pro = ProfessionalRun.create(json("RequestType1", 10));
        String client = ProfessionalRun.newClient("omar");
        String clientId = Backend.find("_User", json("email", client)).optJSONObject(0).optString("objectId");
        Backend.rest("PUT", "classes/Balance/" + rowOf("Balance", "user_obj", "_User", clientId), json("amount", 20));
        // an answered request earns him half its price; the operator has paid him 12.5 before
        pro.answer(pro.request(client, "omar khalil"));
        Backend.rest("PUT", "classes/ProfessionalBalance/" + rowOf("ProfessionalBalance", "professional_obj", "Professional",
                pro.professionalId), json("paid", 12.5));

        pro.logIn();
        ProfessionalHomePageActivity home = start(ProfessionalHomePageActivity.class);
        RecyclerView settings = (RecyclerView) home.findViewById(R.id.settings_list_recycler);
        waitFor("the drawer's settings", () -> settings.getChildCount() > 2, 20);
        settings.getChildAt(2).performClick();
        WalletActivity wallet = next(home, WalletActivity.class, 5);
        TextView paid = (TextView) wallet.findViewById(R.id.prof_dashboard_paid_value);
        TextView remaining = (TextView) wallet.findViewById(R.id.prof_dashboard_not_paid_value);
        waitFor("the wallet", () -> "$12.5".equals(paid.getText().toString()), 20);
        assertEquals("$5.0", remaining.getText().toString());
    }
}
