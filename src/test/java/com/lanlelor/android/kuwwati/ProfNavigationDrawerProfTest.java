/*
 * Checks the professional's navigation drawer: it shows his name and photo, opens his own profile,
 * and logs him out after a confirmation popup. The professional is created inactive, so the
 * profile check also covers one who is not listed to users.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.lanlelor.android.widgets.Popup;
import com.parse.ParseUser;

import org.junit.Test;

public class ProfNavigationDrawerProfTest extends ProfessionalCase {

    @Test
    public void theDrawerShowsTheProfessionalOpensHisProfileAndLogsOut() {
        // his own profile opens even while he is not listed to users
        ProfessionalRun pro = ProfessionalRun.create(json("isActive", false));
        ProfessionalHomePageActivity home = home(pro);
        // The drawer shows the name capitalized, while the profile's title below expects it in
        // lowercase.
        assertEquals("Nadia Haddad", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_profile_image).getVisibility());

        home.findViewById(R.id.profile_layout).performClick();
        // The profile layout opens ProfsActivity, which is then waited on until its main layout
        // turns visible.
        ProfsActivity profile = next(home, ProfsActivity.class, 5);
        waitFor("his profile", () -> profile.findViewById(R.id.profs_main_layout).getVisibility() == View.VISIBLE, 20);
        assertEquals("nadia haddad", profile.getSupportActionBar().getTitle().toString());

        // Logging out first asks for confirmation, and the left button is the one that confirms
        // it.
        home.findViewById(R.id.settings_logout).performClick();
        assertEquals(home.getString(R.string.sure_want_logout), popupTitle(home));
        overlay(home, Popup.class).getLeftButton().performClick();
        next(home, LoginActivity.class, 20);
        // After LoginActivity starts, Parse must hold no current user.
        assertNull(ParseUser.getCurrentUser());
    }
}
