/*
 * Loads a web address passed in the launching intent into a WebView with JavaScript on, titled
 * from the same intent. The inner client keeps every link inside the view and starts the base
 * class's progress bar when each page starts, stopping it when that page finishes.
 */
package com.telrinia.android.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrinia.android.R;

public class PDFViewerActivity extends BaseActivity {

    /**
     * Intent extra keys that callers must use when starting this activity.
     */
    public static final String URL_KEY = "web_url_key";
    public static final String TITLE_KEY = "title_key";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf_viewer;
    }

    @Override
    protected String getActionBarTitle() {
        // The title comes from the launching intent; without TITLE_KEY it is null.
        return getIntent().getStringExtra(TITLE_KEY);
    }

    @Override
    protected boolean hasDrawer() {
        return false;
    }

    @Override
    protected int getActionBarProgressBar() {
        return R.id.activity_pdf_viewer_progress_bar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //extract url
        WebView webView = (WebView) findViewById(R.id.activity_pdf_viewer_web_view);
        String url = getIntent().getStringExtra(URL_KEY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WVClient());
        // Loading begins here, and the first onPageStarted callback then starts the progress bar.
        webView.loadUrl(url);
    }


    private class WVClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same view and returning true keeps navigation inside this
            // activity instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every onPageStarted start is matched by this stop when the page finishes.
            stopProgressBar();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            startProgressBar();
            super.onPageStarted(view, url, favicon);
        }
    }
}
