/*
 * Runs the e-mail sign-up from Splash through LoginActivity and EmailLoginActivity to
 * SignupActivity. It checks the user row the backend stores, the verification mail and the login
 * that follows. A second test sends a series of bad forms to one SignupActivity. Each form must
 * raise its own popup title, which is dismissed before the next case. openSignup holds the two
 * taps both tests share. fill writes all five inputs and the terms box, so each case overwrites
 * the whole previous one.
 */
package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignupTest extends AppTest {

    /** The whole run of a new user: sign up, verify by the mailed link, log in, home. */
    @Test
    public void aNewUserSignsUpVerifiesByTheMailedLinkLogsInAndReachesHome() throws Exception {
        String email = Backend.uniqueEmail("signup");
        LoginActivity login = next(start(Splash.class), LoginActivity.class, 40);
        SignupActivity signup = openSignup(login);
        // The address is padded with spaces and uppercased. The assertions below expect it stored
        // trimmed and lowercased, and they expect the name lowercased too.
        fill(signup, "Sara Ali", " " + email.toUpperCase() + " ", "secret1", "secret1", true);
        signup.findViewById(R.id.signup_save_button).performClick();
        waitFor("the sign-up popup", () -> signup.getString(R.string.edit_profile_signup).equals(popupTitle(signup)), 30);
        // logged out until the e-mail is verified
        waitFor("the logout", () -> ParseUser.getCurrentUser() == null, 30);
        JSONObject row = Backend.find("_User", Backend.json("username", email)).getJSONObject(0);
        assertEquals(email, row.getString("email"));
        assertEquals("sara ali", row.getString("fullname"));
        assertTrue(row.getBoolean("profileComplete"));
        assertFalse(row.getBoolean("emailVerified"));
        // The check only requires that some device identifier was recorded; its value is not
        // checked.
        assertFalse(row.getString("deviceIdentifier").isEmpty());
        // Confirming the popup closes the sign-up screen.
        tapPopup(signup, true);
        assertTrue(signup.isFinishing());

        JSONObject[] mails = Backend.mailsTo(email);
        // The last mail to the address is the one this sign-up sent. Its link is fetched and must
        // answer 200.
        assertEquals("verify", mails[mails.length - 1].getString("kind"));
        assertEquals(200, Backend.get(mails[mails.length - 1].getString("link")));

        // the e-mail login screen offers the new address
        login.findViewById(R.id.login_with_email).performClick();
        EmailLoginActivity emailLogin = next(login, EmailLoginActivity.class, 5);
        // The e-mail screen comes prefilled with the address just signed up, so only the password
        // is typed.
        assertEquals(email, text(emailLogin, R.id.input_email));
        type(emailLogin, R.id.input_password, "secret1");
        emailLogin.findViewById(R.id.login_button).performClick();
        // The account was verified through the link above, and login now reaches home.
        next(emailLogin, HomePageActivity.class, 30);
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
    }

    /** The form's checks, in the code's order, come before any request; a taken e-mail is refused (202). */
    @Test
    public void theFormIsCheckedBeforeSigningUpAndATakenEmailIsRefused() throws Exception {
        String taken = Backend.uniqueEmail("taken");
        // The account is created before the form runs, so the last case uses an address that is
        // already registered.
        Backend.newUser(taken, "secret1", true, null);
        SignupActivity signup = openSignup(next(start(Splash.class), LoginActivity.class, 40));
        String fresh = Backend.uniqueEmail("form");
        // Each row holds name, e-mail, password, confirmation, terms box and the expected popup
        // title. Each row breaks one rule: a two-letter name, a malformed address, an empty
        // password, a mismatched confirmation, an unchecked box, and finally the taken address.
        Object[][] cases = {
                {"Sa", fresh, "pw", "pw", true, R.string.edit_profile_name_validation_message},
                {"Sara", "sara@", "pw", "pw", true, R.string.edit_profile_email_validation},
                {"Sara", fresh, "", "", true, R.string.invalid_password},
                {"Sara", fresh, "pw", "pw2", true, R.string.not_matching_password},
                {"Sara", fresh, "pw", "pw", false, R.string.edit_profile_terms_of_use_should_agree},
                {"Sara", taken, "pw", "pw", true, R.string.account_already_exist},
        };
        for (Object[] c : cases) {
            fill(signup, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (Boolean) c[4]);
            signup.findViewById(R.id.signup_save_button).performClick();
            String expected = signup.getString((Integer) c[5]);
            // The title itself is compared, so a different check firing first fails the case.
            waitFor(expected, () -> expected.equals(popupTitle(signup)), 30);
            tapPopup(signup, true);
            // No popup may remain after dismissal, so the next case cannot match a stale title.
            assertNull(popupTitle(signup));
        }
        // The fresh address went through five cases and none of them created a user. The taken
        // address still has exactly one row.
        assertEquals(0, Backend.find("_User", Backend.json("username", fresh)).length());
        assertEquals(1, Backend.find("_User", Backend.json("username", taken)).length());
        // The screen stays open because every attempt was refused.
        assertFalse(signup.isFinishing());
    }

    private SignupActivity openSignup(LoginActivity login) {
        login.findViewById(R.id.login_with_email).performClick();
        EmailLoginActivity emailLogin = next(login, EmailLoginActivity.class, 5);
        emailLogin.findViewById(R.id.login_signup).performClick();
        return next(emailLogin, SignupActivity.class, 5);
    }

    private static void fill(SignupActivity s, String name, String email, String pw, String confirm, boolean terms) {
        type(s, R.id.input_name, name);
        type(s, R.id.input_email, email);
        type(s, R.id.input_password, pw);
        // The confirmation goes into the field whose id is input_forgot_password.
        type(s, R.id.input_forgot_password, confirm);
        ((CheckBox) s.findViewById(R.id.signup_terms_of_use_check_box)).setChecked(terms);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
