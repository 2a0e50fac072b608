/*
 * Hosts a web view showing a questions page whose URL comes in through newInstance as a fragment
 * argument. onCreate reads the URL, onViewCreated binds the views, and onResume calls loadWebView
 * once per created view, guarded by the loaded flag. loadWebView ties a progress bar to page
 * progress and keeps each followed link inside the same web view. It then applies display and
 * JavaScript settings and loads the URL with a deviceType header. Only the presence of a cookie,
 * never its value, is logged at each stage.
 */
package com.norsanix.android.ui.content;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link QuestionsListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionsListFragment extends Fragment {

    private static final String TAG = QuestionsListFragment.class.getSimpleName();

    // the fragment initialization parameter
    private static final String ARG_PARAM1 = "param1";

    /**
     * Null when no arguments were set; loadWebView then configures the view but loads nothing.
     */
    private String url;
    /**
     * Keeps onResume from reloading the page on every resume. Reset in onCreate and onViewCreated.
     */
    private boolean loaded = false;

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url QuestionsList url.
     * @return A new instance of fragment QuestionsListFragment.
     */
    public static QuestionsListFragment newInstance(String url) {
        // The URL travels in the arguments bundle, so it is restored along with the fragment.
        QuestionsListFragment fragment = new QuestionsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARG_PARAM1);
        }
        loaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_questions_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        webView = (WebView) view.findViewById(R.id.webView);
        // A new view has no page yet, even when the fragment instance is reused, so the next
        // onResume must load it.
        loaded = false;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Later resumes on the same view keep the page already shown.
        if (!loaded) {
            loadWebView();
        }
    }

    private void loadWebView() {
        Log.d(TAG, "startWebView: " + url);
        // Set before loading so the page is not requested again, even when the URL is empty and
        // nothing loads.
        loaded = true;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d(TAG, "onProgressChanged: " + progress);
                // Progress arrives as 0 to 100, which matches the progress bar's default maximum.
                progressBar.setProgress(progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                Log.d(TAG, "shouldOverrideUrlLoading Cookie: " + (CookieManager.getInstance().getCookie(url) != null ? "set" : "none"));
                // Links load in this web view instead of leaving the app; these loads do not carry
                // the deviceType header.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted: " + url);
                Log.d(TAG, "onPageStarted Cookie: " + (CookieManager.getInstance().getCookie(url) != null ? "set" : "none"));
                // Shown at each page start, and hidden on finish or error.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished: " + url);
                Log.d(TAG, "onPageFinished Cookie: " + (CookieManager.getInstance().getCookie(url) != null ? "set" : "none"));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the bar on error as well as on finish, so it does not stay visible after a
                // failed load.
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "errorCode: " + errorCode + " description: " + description);
                Log.d(TAG, "failingUrl: " + failingUrl);
            }
        });

        // Enable responsive layout
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Wide viewport together with overview mode fits a wide page to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Enable javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Settings are applied before loadUrl below, so the first page uses them.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (url != null && !url.isEmpty()) {
            Map<String, String> headers = new HashMap<String, String>();
            // The header is added only to this first request.
            headers.put("deviceType", "ANDROID");
            Log.d(TAG, "Cookie: " + (CookieManager.getInstance().getCookie(url) != null ? "set" : "none"));
            webView.loadUrl(url, headers);
        }
    }
}
