package com.lanlelor.android.kuwwati;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookActivity;
import com.lanlelor.android.testing.AppTest;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    /**
     * The Facebook button runs the real Facebook SDK through ParseFacebookUtils: its login page
     * can't be reached from here, so the login ends in the code's error path on this screen.
     */
    @Test
    public void facebookLoginEndsInTheErrorPathWhenFacebookCannotBeReached() {
        LoginActivity login = next(start(Splash.class), LoginActivity.class, 40);
        login.findViewById(R.id.login_with_facebook).performClick();
        assertTrue(login.loader.isShowing);
        FacebookActivity facebook = nextForResult(login, FacebookActivity.class, 5);
        WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://m.facebook.com/") && url.contains("scope=public_profile%2Cemail"));
        // Robolectric's WebView loads nothing: it is told what a device's tells when the host is unknown
        Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", url);
        waitFor("the Facebook screen to close", facebook::isFinishing, 5);
        returnResult(facebook, login);
        waitFor("the error popup", () -> login.getString(R.string.error_occured).equals(popupTitle(login)), 10);
        assertFalse(login.loader.isShowing);
        assertNull(ParseUser.getCurrentUser());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
