/*
 * Hosts a full-screen WebView, built in code with JavaScript, DOM storage and cookies turned on.
 * On first creation it opens the page given in the "url" extra, and on recreation it restores its
 * saved history instead. The up arrow finishes the activity, while back walks the page history
 * before leaving.
 */
package com.norsanix.android.ui.webview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norsanix.Utilities.AuthenticationConstants;
import com.norsanix.student.R;

/**
 * Shows an external page (notes, Moodle/YouScore tests and assignments) in a WebView.
 * Extras: "url", "http_request_type" (AuthenticationConstants.HttpRequestType name) and
 * "file_warn" (true: tells the user that files cannot be uploaded from this screen).
 */
public class WebviewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = getIntent().getStringExtra("url");
        if (getIntent().getBooleanExtra("file_warn", false)) {
            Toast.makeText(this, R.string.webview_file_warn, Toast.LENGTH_LONG).show();
        }
        // Saved state wins over the extras, so a rotation keeps the current page instead of
        // reloading the start URL; with neither saved state nor url, the view stays blank.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (url != null) {
            // The request type is compared by its enum name, and any other value or a missing
            // extra falls back to a GET.
            if (AuthenticationConstants.HttpRequestType.POST.toString()
                    .equals(getIntent().getStringExtra("http_request_type"))) {
                // A POST is sent with an empty body.
                webView.postUrl(url, new byte[0]);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
