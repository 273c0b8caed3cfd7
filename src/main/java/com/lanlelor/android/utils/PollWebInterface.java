/*
 * Bridges JavaScript in a web page to native code through methods marked @JavascriptInterface.
 * Each method takes strings from the page and moves its work onto the activity's UI thread with
 * runOnUiThread. A poll response goes to the PollResponseListener, a campaign string goes to
 * BranchCampaignUtils, and an alert message is shown in a Popup.
 */
package com.lanlelor.android.utils;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Listeners.PollResponseListener;
import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.widgets.Popup;

public class PollWebInterface {
    private PollResponseListener listener;
    private Activity mContext;

    public PollWebInterface(Activity context, PollResponseListener listener) {
        this.listener = listener;
        this.mContext = context;
    }

    @JavascriptInterface
    public void FeedbackCallback(final String response){
        // Bridge calls arrive on a WebView background thread, so the listener runs on the UI
        // thread; it gets the response even when the response is null.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.pollResponseReceived(response);
            }
        });
        if(response == null) Log.i("", "the response in poll is null");
        else Log.i("", "the response in poll is " + response);
    }


    @JavascriptInterface
    public void RegisterCampaignCallback(final String response){
        // A null campaign response is only logged, and nothing is registered.
        if(response == null) Log.i("", "the response in poll is null");
        else {
            Log.i("","the response in poll is " + response);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BranchCampaignUtils.registerRegularCampaignFromDashboard(mContext, response);
                }
            });
        }
    }


    @JavascriptInterface
    public void MessageAlert(final String messageArabic, final String messageOther){
        // The Arabic text is used only when the language id equals the Arabic value; every other
        // language gets the other text.
        String message = MyUtility.getLanguageId() == MpLanguages.Arabic.getValue() ? messageArabic : messageOther;
        // The popup is built on the calling thread but shown on the UI thread, and its OK button
        // only hides it.
        final Popup errorPopup = new Popup(mContext);
        errorPopup.setPopupTitle(message);
        errorPopup.setRightButtonText(mContext.getString(R.string.ok));
        errorPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPopup.hide();
            }
        });
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                errorPopup.show();
            }
        });
    }
}
