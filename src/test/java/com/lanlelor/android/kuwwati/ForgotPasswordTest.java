/*
 * Checks the forgot-password screen, which open() reaches from the splash through the login and
 * e-mail login screens. A known address, typed with spaces and in upper case, leads to a reset
 * mail whose link answers. A malformed or unknown address is turned away with a popup, and no mail
 * is sent. Popup titles are compared with the app's strings, and Backend reports the mails sent to
 * each address.
 */
package com.lanlelor.android.kuwwati;

import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordTest extends AppTest {

    /** A known e-mail gets the stand-in's reset mail, whose link opens the page to choose a new password. */
    @Test
    public void aKnownEmailGetsTheResetMail() throws Exception {
        String email = Backend.uniqueEmail("reset");
        // A verified user with no extra fields, so null is passed in place of the extra data.
        Backend.newUser(email, "secret1", true, null);
        ForgotPasswordActivity forgot = open();
        // The address is padded with spaces and upper-cased, yet the mail is looked up below under
        // the address as it was created.
        type(forgot, R.id.input_email, " " + email.toUpperCase() + " ");
        forgot.findViewById(R.id.forgot_password_button).performClick();
        waitFor("the mail-sent popup", () -> forgot.getString(R.string.verification_email_sent).equals(popupTitle(forgot)), 30);
        JSONObject[] mails = Backend.mailsTo(email);
        assertEquals("reset", mails[mails.length - 1].getString("kind"));
        // Fetching the mail's link answers with HTTP 200, which shows that the link leads to an
        // existing page.
        assertEquals(200, Backend.get(mails[mails.length - 1].getString("link")));
        tapPopup(forgot, true);
        // After a successful send, the popup's positive button closes the screen.
        assertTrue(forgot.isFinishing());
    }

    /** An e-mail that is not one is refused before asking; an unknown one is not registered (205). */
    @Test
    public void aBadOrUnknownEmailIsRefused() {
        ForgotPasswordActivity forgot = open();
        String unknown = Backend.uniqueEmail("unknown");
        // Each row is the input and the expected popup title. The malformed address is refused by
        // the form before any request; the unknown one is refused by the server.
        String[][] cases = {
                {"sara@", forgot.getString(R.string.edit_profile_email_validation)},
                {unknown, forgot.getString(R.string.email_not_registered)},
        };
        for (String[] c : cases) {
            type(forgot, R.id.input_email, c[0]);
            forgot.findViewById(R.id.forgot_password_button).performClick();
            waitFor(c[1], () -> c[1].equals(popupTitle(forgot)), 30);
            tapPopup(forgot, true);
        }
        // No mail went to the unknown address, and the screen stays open after both refusals.
        assertEquals(0, Backend.mailsTo(unknown).length);
        assertFalse(forgot.isFinishing());
    }

    private ForgotPasswordActivity open() {
        LoginActivity login = next(start(Splash.class), LoginActivity.class, 40);
        login.findViewById(R.id.login_with_email).performClick();
        EmailLoginActivity emailLogin = next(login, EmailLoginActivity.class, 5);
        emailLogin.findViewById(R.id.login_forgot_password).performClick();
        return next(emailLogin, ForgotPasswordActivity.class, 5);
    }
}
