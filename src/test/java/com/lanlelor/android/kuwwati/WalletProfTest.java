package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lanlelor.android.testing.Backend;

import org.json.JSONArray;
import org.junit.Test;

public class WalletProfTest extends ProfessionalCase {

    /** The row of an account the stand-in makes when the account is made. */
    private static String rowOf(String className, String key, String pointerClass, String id) {
        // A one-element array lets the lambda store the last find result, since a lambda can only
        // capture effectively final locals.
        JSONArray[] found = new JSONArray[1];
        waitFor(className + " of " + id, () -> (found[0] = Backend.find(className, json(key, pointer(pointerClass, id)))).length() > 0, 10);
        return found[0].optJSONObject(0).optString("objectId");
    }

    @Test
    public void theWalletShowsWhatWasPaidAndWhatRemains() {
        ProfessionalRun pro = ProfessionalRun.create(json("RequestType1", 10));
        String client = ProfessionalRun.newClient("omar");
        // Gives the client 20 so the request priced at 10 can be paid.
        Backend.rest("PUT", "classes/Balance/" + rowOf("Balance", "user_obj", "_User", ProfessionalRun.userId(client)), json("amount", 20));
        // an answered request earns him half its price; the operator has paid him 12.5 before
        pro.answer(pro.request(client, "omar khalil"));
        Backend.rest("PUT", "classes/ProfessionalBalance/" + rowOf("ProfessionalBalance", "professional_obj", "Professional",
                pro.professionalId), json("paid", 12.5));

        WalletActivity wallet = fromDrawer(home(pro), 2, WalletActivity.class);
        TextView paid = (TextView) wallet.findViewById(R.id.prof_dashboard_paid_value);
        waitFor("the wallet", () -> "$12.5".equals(paid.getText().toString()), 20);
        // The owed amount is the 5.0 earned from the one answered request; the 12.5 marked as paid
        // is not subtracted from it.
        assertEquals("$5.0", ((TextView) wallet.findViewById(R.id.prof_dashboard_not_paid_value)).getText().toString());
    }
}
