/*
 * Hosts one WebView that opens a fixed login page and switches among the web content, a
 * no-internet view and a technical-error view, based on connectivity and page-load errors.
 * onCreate wires the views, WebView settings, pull-to-refresh and cookies, then loads the start
 * URL. Every load the activity itself starts goes through showWebView, which sets a cookie before
 * loading. The web client records the latest page in currentUrl, and refreshes and network changes
 * reload that page. The network receiver listens only between onResume and onPause, and an upload
 * callback is held from onShowFileChooser until onActivityResult.
 */
package com.dsi.ipemissendapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MainActivity extends AppCompatActivity implements NetworkChangeReceiver.NetworkChangeListener {
    /**
     * The cookie from setCookies is always set on this URL, even when currentUrl has moved to
     * another page.
     */
    private static final String START_URL = "https://login.webportal.example/login";
    private static final String REQUEST_FROM_SEND_APP = "request_from_send_app";
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    private WebView webView;
    private View noInternetView, technicalErrorView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NetworkChangeReceiver networkChangeReceiver;
    private ImageView backgroundImageView;
    /**
     * Updated by the web client on each page start and finish, redirects included, so a refresh
     * reloads the last page the WebView reached rather than the start page.
     */
    private String currentUrl;
    /**
     * Pending upload callback from the page: it is set when a file chooser opens and nulled after
     * one answer, so a later unrelated result cannot reach it.
     */
    private ValueCallback<Uri[]> uploadMessage;
    private ConstraintLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusBarColor();
        initViews();
        setupWebView();
        setupRefresh();
        enableCookies();
        currentUrl = START_URL;
        loadInitialUrl();
        // Loads the start page again 100 ms later on this thread's looper, which restarts whatever
        // load the line above began.
        new Handler().postDelayed(this::loadInitialUrl, 100);
        // Only created here; it is registered in onResume, so no network change is handled before
        // the activity resumes.
        networkChangeReceiver = new NetworkChangeReceiver(this);
    }
    private void setStatusBarColor() {
        // Forces light mode for the whole app, whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primary));
    }

    private void initViews() {
        findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
        mainLayout = findViewById(R.id.mainLayout);
        backgroundImageView = findViewById(R.id.splashImage);
        backgroundImageView.setVisibility(View.VISIBLE);
        webView = findViewById(R.id.webView);
        noInternetView = findViewById(R.id.noInternetView);
        technicalErrorView = findViewById(R.id.technicalErrorView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
    }

    private void setupWebView() {
        webView.setWebViewClient(new AppWebClient());
        webView.setWebChromeClient(new AppWebChromeClient());
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        // Together with clearCache below, this makes each page come from the network instead of
        // the cache.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setSupportZoom(true);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.clearCache(true);
        webView.clearHistory();
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            reloadCurrentUrl();
            // The spinner is hidden as soon as the reload starts, not when the page finishes.
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so a load may start and then end
        // up in onReceivedError.
        return ni != null && ni.isConnectedOrConnecting();
    }

    private void loadInitialUrl() {
        if (isConnected()) {
            showWebView(START_URL);
        } else {
            showNoInternet();
        }
    }

    private void reloadCurrentUrl() {
        if (isConnected()) {
            showWebView(currentUrl);
        } else {
            showNoInternet();
        }
        // This runs after either branch, so it replaces the primary background that showWebView
        // set with white.
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * The technical-error view is left as it is, so an earlier error view stays visible.
     */
    private void showNoInternet() {
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        findViewById(R.id.placeholder).setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);
        backgroundImageView.setVisibility(View.GONE);
    }

    private void showWebView(String url) {
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
        findViewById(R.id.placeholder).setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        technicalErrorView.setVisibility(View.GONE);
        backgroundImageView.setVisibility(View.GONE);
        // Only called once connectivity has been checked, so the cookie value is always the string
        // "true".
        setCookies(String.valueOf(true));
        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);

    }

    private void enableCookies() {
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(webView, true);
    }

    private void setCookies(String hasInternet) {
        CookieManager cm = CookieManager.getInstance();
        // With "true" this gives "request_from_send_app=true; Path=/; Secure; HttpOnly"; flush
        // then writes it to persistent storage.
        String cookie = String.format("%s=%s; Path=/; Secure; HttpOnly", REQUEST_FROM_SEND_APP, hasInternet);
        cm.setCookie(START_URL, cookie);
        cm.flush();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(
                networkChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registration in onResume; while paused, network changes trigger no reloads.
        unregisterReceiver(networkChangeReceiver);
    }

    private class AppWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("SEND_APP", "Page started loading: " + url);
            currentUrl = url;
            backgroundImageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("SEND_APP", "Page finished loading: " + url);
            currentUrl = url;
            backgroundImageView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int code, String desc, String failingUrl) {
            Log.e("SEND_APP", "Error: " + desc + " (" + code + ")");
            // Shown on top of the WebView and hidden again only by the next showWebView call.
            technicalErrorView.setVisibility(View.VISIBLE);
            backgroundImageView.setVisibility(View.GONE);
        }
    }

    private class AppWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            // Replaces any earlier callback that is still held.
            uploadMessage = uploadMsg;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
                // Returning true means this activity must later call onReceiveValue, which
                // onActivityResult does.
                return true;
            } catch (ActivityNotFoundException e) {
                uploadMessage = null;
                // Returning false tells the WebView the chooser was not handled, so the stored
                // callback is dropped.
                return false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && uploadMessage != null) {
            // parseResult turns the result code and data intent into URIs; the callback gets that
            // value directly, even if it is null.
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            uploadMessage.onReceiveValue(results);
            uploadMessage = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNetworkChange(boolean isConnected) {
        // The flag is ignored; reloadCurrentUrl checks connectivity again and chooses between the
        // page and the no-internet view.
        reloadCurrentUrl();
    }
}
