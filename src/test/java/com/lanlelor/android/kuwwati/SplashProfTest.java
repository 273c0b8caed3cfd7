/*
 * Runs Splash in the professional build for three kinds of account. A professional reaches
 * ProfessionalHomePageActivity. A professional whose stored language differs first restarts Splash
 * in that language. A regular user gets an upgrade popup and is sent nowhere. Each account is
 * logged in through ProfessionalRun or logInNewUser before Splash starts.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.utils.MyUtility;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;

/** The start of the professional app (versionCode 501). */
public class SplashProfTest extends AppTest {

    @Test
    public void aProfessionalReachesTheProfessionalHome() {
        logIn(ProfessionalRun.create(null).email, ProfessionalRun.PASSWORD);
        Splash splash = start(Splash.class);
        next(splash, ProfessionalHomePageActivity.class, 40);
    }

    @Test
    public void aProfessionalWhoseLanguageDiffersRestartsInItThenReachesTheProfessionalHome() {
        ProfessionalRun pro = ProfessionalRun.create(json("appLanguage", "tr"));
        String id = ProfessionalRun.userId(pro.email);
        logIn(pro.email, ProfessionalRun.PASSWORD);
        // The first screen after Splash is Splash again, restarted after the app switched to the
        // account's language.
        Splash restarted = next(start(Splash.class), Splash.class, 40);
        assertEquals(MpLanguages.Turkey.getValue(), MyUtility.getLanguageId());
        next(restarted, ProfessionalHomePageActivity.class, 40);
        waitFor("the user's language", () -> "tr".equals(Backend.rest("GET", "users/" + id, null).optString("appLanguage")), 20);
    }

    @Test
    public void aRegularUserInTheProfessionalAppIsAskedToUpgrade() {
        logInNewUser(json("profileComplete", true, "fullname", "Regular User"));
        Splash splash = start(Splash.class);
        String upgrade = splash.getString(R.string.update_application_for_professional);
        waitFor("the upgrade popup", () -> shows(splash, upgrade), 40);
        // The clock is moved 31 seconds with the popup up, and nothing starts after that, so no
        // delayed step moves past the popup.
        advance(Duration.ofSeconds(31));
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }
}
