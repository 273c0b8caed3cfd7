/*
 * Drives the e-mail login screen end to end against the Backend helper. Each test creates a user
 * through Backend, reaches EmailLoginActivity from the splash screen through open(), fills the
 * form and clicks the login button, then waits for a popup title. The first test checks that
 * neither a malformed form nor a wrong password logs anyone in. The second checks that an
 * unverified account's popup leads to one more verification mail, found through Backend's record
 * of sent mails.
 */
package com.lanlelor.android.kuwwati;

import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class EmailLoginTest extends AppTest {

    /** The form's checks come before any request; a wrong password is an invalid account (101). */
    @Test
    public void aBadFormOrAWrongPasswordDoesNotLogIn() {
        String email = Backend.uniqueEmail("wrong");
        // The user is verified (third argument true) and has a complete profile, so only what is
        // typed into the form decides whether the login could succeed.
        Backend.newUser(email, "secret1", true, Backend.json("profileComplete", true));
        EmailLoginActivity login = open();
        // Each row holds the e-mail, the password and the popup title expected. The rows run in
        // order on the same screen; for example "sara@" is refused by the e-mail check before the
        // password is looked at.
        String[][] cases = {
                {"sara@", "secret1", login.getString(R.string.edit_profile_email_validation)},
                {email, "", login.getString(R.string.invalid_password)},
                {email, "secret2", login.getString(R.string.invalid_account)},
        };
        for (String[] c : cases) {
            type(login, R.id.input_email, c[0]);
            type(login, R.id.input_password, c[1]);
            login.findViewById(R.id.login_button).performClick();
            waitFor(c[2], () -> c[2].equals(popupTitle(login)), 30);
            // Dismissing each popup lets the next row's popupTitle read a new popup rather than
            // the one left over from the row before.
            tapPopup(login, true);
        }
        // No current Parse user, no started activity and a screen still open together show that
        // none of the three attempts got through.
        assertNull(com.parse.ParseUser.getCurrentUser());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** An unverified account is offered the verification mail again, and gets it. */
    @Test
    public void anUnverifiedAccountIsOfferedANewVerificationMail() throws Exception {
        String email = Backend.uniqueEmail("unverified");
        // Passing false leaves the account unverified, which is what makes the login answer with
        // the unverified popup.
        Backend.newUser(email, "secret1", false, Backend.json("profileComplete", true));
        EmailLoginActivity login = open();
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        waitFor("the unverified popup", () -> login.getString(R.string.unverified_account).equals(popupTitle(login)), 30);
        // Passing false taps the popup's other button, the one that asks for the verification mail
        // again.
        tapPopup(login, false);
        waitFor("the mail-sent popup", () -> login.getString(R.string.email_verification_sent).equals(popupTitle(login)), 30);
        // the sign-up's mail, then the one asked for here (the stand-in writes them as it sends them)
        waitFor("the second mail", () -> Backend.mailsTo(email).length == 2, 10);
        JSONObject[] sent = Backend.mailsTo(email);
        // The last mail in the list is the one just asked for, so its kind must be "verify".
        assertEquals("verify", sent[sent.length - 1].getString("kind"));
        assertEquals(email, Backend.find("_User", Backend.json("username", email)).getJSONObject(0).getString("email"));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    private EmailLoginActivity open() {
        // Splash gets up to 40 seconds to hand over to LoginActivity; from there the e-mail button
        // opens the form.
        LoginActivity login = next(start(Splash.class), LoginActivity.class, 40);
        login.findViewById(R.id.login_with_email).performClick();
        return next(login, EmailLoginActivity.class, 5);
    }
}
