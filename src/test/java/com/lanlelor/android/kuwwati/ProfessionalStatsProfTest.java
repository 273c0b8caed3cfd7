package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

public class ProfessionalStatsProfTest extends AppTest {

    /** Frames only as the clock moves: the loader's endless animation would never let idle() end. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void theStatisticsShowTheRatingsAndTheGradedResponseTime() {
        ProfessionalRun pro = ProfessionalRun.create(null);
        String client = ProfessionalRun.newClient("omar");
        JSONObject mirror = pro.request(client, "omar khalil");
        pro.answer(mirror);
        // the user rates the answer 4
        String answer = Backend.find("InfoReply", json("request_obj", mirror.optJSONObject("request_obj"))).optJSONObject(0).optString("objectId");
        Backend.restAs(Backend.sessionOf(client, ProfessionalRun.PASSWORD), "POST", "classes/Rating", json(
                "reply_obj", pointer("InfoReply", answer), "professional_obj", pointer("Professional", pro.professionalId), "rating", 4));
        waitFor("the rating", () -> pro.row().optDouble("rating_RequestType1") == 4, 10);
        // an earlier answer took him ten hours: the mean is five hours
        Backend.create("ProfessionalResponseTime", json("professional_obj", pointer("Professional", pro.professionalId),
                "requestType", "RequestType1", "responseTime", 36000));

        pro.logIn();
        ProfessionalHomePageActivity home = start(ProfessionalHomePageActivity.class);
        RecyclerView settings = (RecyclerView) home.findViewById(R.id.settings_list_recycler);
        waitFor("the drawer's settings", () -> settings.getChildCount() > 2, 20);
        settings.getChildAt(1).performClick();
        ProfessionalStatsActivity stats = next(home, ProfessionalStatsActivity.class, 5);
        TextView response = (TextView) stats.findViewById(R.id.prof_stat_response_value);
        waitFor("the response time", () -> response.getText().length() > 0, 20);
        assertEquals("5.0 hours", response.getText().toString());
        assertEquals(stats.getString(R.string.not_bad_must_be_better),
                ((TextView) stats.findViewById(R.id.prof_stat_response_value_des)).getText().toString());
        assertEquals("4.0", ((TextView) stats.findViewById(R.id.prof_stat_rate_value)).getText().toString());
        ViewGroup rows = (ViewGroup) stats.findViewById(R.id.prof_stats_info_layout);
        assertEquals(1, rows.getChildCount());
        assertEquals("4.0", ((TextView) rows.getChildAt(0).findViewById(R.id.prof_stat_value)).getText().toString());
        assertEquals(stats.getString(R.string.good), ((TextView) rows.getChildAt(0).findViewById(R.id.prof_stat_description)).getText().toString());
    }
}
