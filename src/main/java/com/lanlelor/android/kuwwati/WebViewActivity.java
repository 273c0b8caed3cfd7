package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlelor.android.raw.Constants;

/**
 * Shows the page of the WEBVIEW_LINK_URL extra (terms of use, a notification link) in a WebView,
 * with a back arrow. Links open inside the same view.
 */
public class WebViewActivity extends GeneralActivity {

    protected WebView webView;
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString(Constants.WEBVIEW_LINK_URL);
        }

        webView = new WebView(this);
        setContentView(webView);
        initializeBackButton();
        prepare(webView);

        // The loader stays up until the first page has finished loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loader != null) loader.hide();
            }
        });

        if (url != null) {
            if (loader != null) loader.show();
            webView.loadUrl(url);
        }
    }

    /** Sets the view up before the page loads; nothing to add for a plain page. */
    protected void prepare(WebView webView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }
}
