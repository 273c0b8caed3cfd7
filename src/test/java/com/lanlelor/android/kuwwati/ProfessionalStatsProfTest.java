/*
 * Builds a professional's statistics from one answered and rated RequestType1 request plus an
 * extra response-time row, then opens the stats screen from the drawer. It checks the mean
 * response time with its grade, the overall rating, and a single per-type rating row with its
 * grade.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelor.android.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;

public class ProfessionalStatsProfTest extends ProfessionalCase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theStatisticsShowTheRatingsAndTheGradedResponseTime() {
        ProfessionalRun pro = ProfessionalRun.create(null);
        String client = ProfessionalRun.newClient("omar");
        JSONObject mirror = pro.request(client, "omar khalil");
        // Blocks until the request is CLOSED and the reply notification exists, so the rating
        // below has an answer to point at.
        pro.answer(mirror);
        // the user rates the answer 4
        String answer = Backend.find("InfoReply", json("request_obj", mirror.optJSONObject("request_obj"))).optJSONObject(0).optString("objectId");
        Backend.restAs(Backend.sessionOf(client, ProfessionalRun.PASSWORD), "POST", "classes/Rating", json(
                "reply_obj", pointer("InfoReply", answer), "professional_obj", pointer("Professional", pro.professionalId), "rating", 4));
        // The backend updates the per-type rating field after the Rating is saved. With a single
        // rating of 4, the field must equal 4 exactly.
        waitFor("the rating", () -> pro.row().optDouble("rating_RequestType1") == 4, 10);
        // an earlier answer took him ten hours: the mean is five hours
        Backend.create("ProfessionalResponseTime", json("professional_obj", pointer("Professional", pro.professionalId),
                "requestType", "RequestType1", "responseTime", 36000));

        // Drawer entry 1 opens the statistics screen.
        ProfessionalStatsActivity stats = fromDrawer(home(pro), 1, ProfessionalStatsActivity.class);
        View screen = stats.findViewById(android.R.id.content);
        // The value is filled in asynchronously, so the test waits for a non-empty text first.
        waitFor("the response time", () -> text(screen, R.id.prof_stat_response_value).length() > 0, 20);
        // The extra row's 36000 seconds are ten hours. The expected five hours assumes the fresh
        // answer adds a time close to zero, shown with one decimal.
        assertEquals("5.0 hours", text(screen, R.id.prof_stat_response_value));
        assertEquals(stats.getString(R.string.not_bad_must_be_better), text(screen, R.id.prof_stat_response_value_des));
        assertEquals("4.0", text(screen, R.id.prof_stat_rate_value));
        ViewGroup rows = (ViewGroup) stats.findViewById(R.id.prof_stats_info_layout);
        // One row, because only RequestType1 has a rating.
        assertEquals(1, rows.getChildCount());
        assertEquals("4.0", text(rows.getChildAt(0), R.id.prof_stat_value));
        assertEquals(stats.getString(R.string.good), text(rows.getChildAt(0), R.id.prof_stat_description));
    }
}
