package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.widgets.Popup;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Base of the professional app's tests: its screens as a professional sees and uses them. */
abstract class ProfessionalCase extends AppTest {

    /** The professional logged in, on his home page. */
    ProfessionalHomePageActivity home(ProfessionalRun pro) {
        pro.logIn();
        return start(ProfessionalHomePageActivity.class);
    }

    /** The screen a row of the drawer's settings list opens (0 messages, 1 statistics, 2 wallet). */
    <T extends Activity> T fromDrawer(ProfessionalHomePageActivity home, int row, Class<T> screen) {
        RecyclerView settings = (RecyclerView) home.findViewById(R.id.settings_list_recycler);
        waitFor("the drawer's settings", () -> settings.getChildCount() > row, 20);
        settings.getChildAt(row).performClick();
        return next(home, screen, 5);
    }

    /** Waits until a list shows rows of these titles, top to bottom. */
    static RecyclerView showing(RecyclerView list, String... titles) {
        waitFor("the rows " + Arrays.asList(titles), () -> list.getAdapter() != null && titles(list).equals(Arrays.asList(titles)), 30);
        return list;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.dashboard_title)).getText().toString());
        }
        return titles;
    }

    static int drawn(ImageView view) {
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
