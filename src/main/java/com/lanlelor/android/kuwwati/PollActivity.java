package com.lanlelor.android.kuwwati;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import com.lanlelor.android.raw.Listeners.PollResponseListener;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.PollResponse;
import com.lanlelor.android.utils.PollWebInterface;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * Shows a poll, feedback or campaign page (the WEBVIEW_LINK_URL extra) in a WebView. The page
 * talks to the app through PollWebInterface, exposed to its JavaScript as "Android": a feedback
 * answer is saved as a PollResponse row of this user and URL (DashboardActivity checks it so a
 * poll is answered once), then the screen closes.
 */
public class PollActivity extends WebViewActivity implements PollResponseListener {

    /**
     * The name under which the page's JavaScript reaches PollWebInterface, e.g.
     * Android.FeedbackCallback(answer).
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void prepare(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PollWebInterface(this, this), JAVASCRIPT_INTERFACE_NAME);
    }

    /**
     * Called on the UI thread with the page's answer. A null answer saves nothing. On a failed
     * save the screen stays open and the error is shown.
     */
    @Override
    public void pollResponseReceived(Object pollResponse) {
        if (pollResponse == null) {
            return;
        }
        if (loader != null) loader.show();

        ParseObject object = new ParseObject(DatabaseTables.PollResponse);
        object.put(PollResponse.user_obj, ParseUser.getCurrentUser());
        object.put(PollResponse.URL, url);
        object.put(PollResponse.responseData, pollResponse);
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (loader != null) loader.hide();
                if (e == null) {
                    finish();
                } else {
                    handleError(e);
                }
            }
        });
    }
}
