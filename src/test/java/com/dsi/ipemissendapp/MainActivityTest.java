/*
 * Robolectric tests that start MainActivity through its launcher intent and then use shadows to
 * replay the events it reacts to: page starts, load errors, connectivity broadcasts,
 * pull-to-refresh and file chooser results. Helpers hide the shadow plumbing. goOffline must run
 * before launch when a test needs the activity to start without a network, because the activity
 * reads the network state while it is being set up.
 */
package com.dsi.ipemissendapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tests compare these strings exactly, so START_URL must match the first URL MainActivity
     * loads. OTHER_URL is a different page, so reloading it shows that the activity follows the
     * last started page rather than going back to the start URL.
     */
    private static final String START_URL = "https://login.webportal.example/login";
    private static final String OTHER_URL = "https://login.webportal.example/home";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest names as the launcher, as the system does. */
    private MainActivity launch() throws Exception {
        // This is null if the manifest declares no launcher activity, and the next line would then
        // fail the test with a NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        // setup() runs the whole lifecycle through resume, so whatever MainActivity loads or
        // registers there has already happened when get() returns. The cast fails if the launcher
        // is some other activity.
        return (MainActivity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup().get();
    }

    private void goOffline() {
        // A null active network makes getActiveNetworkInfo return null, which both the activity
        // and NetworkChangeReceiver treat as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static WebView webView(Activity a) {
        return a.findViewById(R.id.webView);
    }

    private static String lastLoaded(Activity a) {
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    private static boolean shows(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void startPage(Activity a, String url) {
        // This calls the client's callback directly and loads nothing, so the last loaded URL
        // stays the same. It only changes which page the activity records as current.
        shadowOf(webView(a)).getWebViewClient().onPageStarted(webView(a), url, null);
    }

    @Test
    public void launchOnlineLoadsStartUrlWithCookie() throws Exception {
        MainActivity a = launch();
        assertEquals(START_URL, lastLoaded(a));
        assertTrue(shows(a, R.id.webView));
        assertFalse(shows(a, R.id.noInternetView));
        // contains() is used so that any other cookies set for the URL do not break the check.
        assertTrue(CookieManager.getInstance().getCookie(START_URL).contains("request_from_send_app=true"));
    }

    @Test
    public void launchOfflineShowsNoInternet() throws Exception {
        goOffline();
        MainActivity a = launch();
        assertTrue(shows(a, R.id.noInternetView));
        assertEquals(View.GONE, webView(a).getVisibility());
        // Null proves the activity never called loadUrl while offline.
        assertNull(lastLoaded(a));
    }

    @Test
    public void pullToRefreshReloadsLastStartedPage() throws Exception {
        MainActivity a = launch();
        // START_URL is already loaded at this point, so a reload that lands on OTHER_URL can only
        // come from the page recorded here.
        startPage(a, OTHER_URL);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout calls its listener only at the end of a drag; call it as the drag would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(OTHER_URL, lastLoaded(a));
        // The activity has to turn the spinner off itself after reloading, or the test fails here.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void networkChangeReloadsCurrentPageOrShowsNoInternet() throws Exception {
        MainActivity a = launch();
        startPage(a, OTHER_URL);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Receivers registered by the activity get the broadcast only when the main looper runs,
        // so idling is what makes onReceive and onNetworkChange run before the asserts.
        shadowOf(a.getMainLooper()).idle();
        assertEquals(OTHER_URL, lastLoaded(a));

        goOffline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(a.getMainLooper()).idle();
        assertTrue(shows(a, R.id.noInternetView));
        assertEquals(View.GONE, webView(a).getVisibility());
    }

    @Test
    public void pageErrorShowsTechnicalError() throws Exception {
        MainActivity a = launch();
        // This uses the four-argument onReceivedError overload, which takes an error code, a
        // description and a failing URL.
        shadowOf(webView(a)).getWebViewClient().onReceivedError(webView(a), -2, "host lookup", START_URL);
        assertTrue(shows(a, R.id.technicalErrorView));
    }

    @Test
    public void fileChooserHandsChosenFileOrNullToPage() throws Exception {
        MainActivity a = launch();
        WebChromeClient chrome = shadowOf(webView(a)).getWebChromeClient();
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return chooser; }
        };
        // A one-element array lets the lambda store the result, since a lambda can only capture
        // effectively final locals.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> got[0] = uris;
        ShadowActivity shadow = shadowOf(a);

        assertTrue(chrome.onShowFileChooser(webView(a), callback, params));
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertSame(chooser, started);
        Uri file = Uri.parse("content://files/report.pdf");
        // receiveResult sends the result to MainActivity's onActivityResult, which is expected to
        // turn it into the Uri array through FileChooserParams.parseResult.
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got[0]);

        // An empty array is set first so that a null afterwards proves the callback was called
        // with null, and was not just left unset.
        got[0] = new Uri[0];
        assertTrue(chrome.onShowFileChooser(webView(a), callback, params));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);

        // With this check on, starting an intent that no activity resolves throws, so the chooser
        // can no longer open and onShowFileChooser is expected to report false.
        shadowOf(app).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(webView(a), callback, params));
    }
}
