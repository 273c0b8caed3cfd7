/*
 * Checks the language screen reached from the home drawer. Choosing Turkish, the list's third
 * item, first fails while the server refuses writes to the user, then succeeds once write access
 * is given back, and the app restarts through Splash. Between the two attempts the user's ACL is
 * changed directly through Backend.rest. The result is checked on the app's stored language, the
 * default locale, the user row and the installation row.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.utils.MyUtility;
import com.parse.ParseInstallation;

import org.junit.Test;

import java.util.Locale;

public class LanguageActivityTest extends AppTest {

    @Test
    public void choosingTurkishSavesItOnTheUserAndInstallationAndRestartsInIt() {
        String id = logInNewUser(json("profileComplete", true, "fullname", "Language User")).getObjectId();
        HomePageActivity home = next(start(Splash.class), HomePageActivity.class, 40);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Lets the drawer open and its list lay out before the holder at position 2 is looked up.
        runFor(500);
        RecyclerView settings = home.findViewById(R.id.settings_list_recycler);
        // Position 2 of the settings list opens the language screen.
        settings.findViewHolderForAdapterPosition(2).itemView.performClick();
        LanguageActivity language = next(home, LanguageActivity.class, 10);

        ListView list = language.findViewById(R.id.language_list_view);
        // a save the server refuses is shown once, and the language stays as it was
        Backend.rest("PUT", "users/" + id, json("ACL", json("*", json("read", true))));
        list.performItemClick(list.getChildAt(2), 2, 2);
        waitForPopup(language, language.getString(R.string.error_occured), 20);
        assertFalse(language.loader.isShowing);
        // After the refusal the loader is hidden and the stored language is still English.
        assertEquals(MpLanguages.English.getValue(), MyUtility.getLanguageId());
        popup(language).hide();
        // Gives read access back to everyone and read and write access to the user herself, so the
        // next save goes through.
        Backend.rest("PUT", "users/" + id, json("ACL", json("*", json("read", true), id, json("read", true, "write", true))));

        list.performItemClick(list.getChildAt(2), 2, 2);
        // A successful save restarts the app at Splash.
        next(language, Splash.class, 30);
        assertEquals(MpLanguages.Turkey.getValue(), MyUtility.getLanguageId());
        assertEquals("tr", Locale.getDefault().getLanguage());
        assertEquals("tr", Backend.rest("GET", "users/" + id, null).optString("appLanguage"));
        String installation = ParseInstallation.getCurrentInstallation().getObjectId();
        // The installation's language is polled for up to 20 seconds, not read once.
        waitFor("the installation's language", () -> "tr".equals(
                Backend.rest("GET", "installations/" + installation, null).optString("appLanguage")), 20);
    }
}
