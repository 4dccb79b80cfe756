/*
 * Drives WebviewActivity under Robolectric, switching the shadow ConnectivityManager between the
 * network it reported at construction and none. Delayed UI changes are checked by stepping the
 * paused main looper in virtual milliseconds. Each test calls start, which sets connectivity
 * before the activity is built and then caches the WebView and its shadow. The shadow records
 * loaded URLs and exposes the activity's WebViewClient, so tests fire page-finished and link
 * callbacks themselves.
 */
package com.dalvotix.mrssporty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private static final String MAIN = "https://fitness.app.example";
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity =
            (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured before any test changes connectivity, this is the connected network that
     * setOnline(true) restores.
     */
    private final NetworkInfo connected = connectivity.getActiveNetworkInfo();
    private WebviewActivity activity;
    private WebView webView;
    private ShadowWebView engine;

    private void start(boolean online) {
        setOnline(online);
        // setup runs create, start and resume. The idle(0) below then runs tasks posted with no
        // delay, such as the offline snackbar.
        activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        webView = view(R.id.webview);
        engine = shadowOf(webView);
        idle(0);
    }

    private void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? connected : null);
    }

    /**
     * Advances the main looper's clock, running only tasks whose due time falls within the given
     * span.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The type is inferred from the caller, so a wrong T fails with ClassCastException where the
     * result is assigned.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void assertShown(int visibility, int... ids) {
        // A missing view throws NullPointerException here instead of failing the assertion.
        for (int id : ids) assertEquals(visibility, view(id).getVisibility());
    }

    private void retry() {
        // Works only while a snackbar is shown; otherwise view returns null.
        view(R.id.snackbar_action).performClick();
    }

    @Test
    public void startOnlineLoadsTheSiteBehindTheSplash() {
        start(true);
        assertEquals(MAIN, engine.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertShown(View.VISIBLE, R.id.loadingLL, R.id.LogoRL);
        assertNotNull(this.<ImageView>view(R.id.Logogif).getDrawable());
        assertNotNull(this.<ImageView>view(R.id.animImage).getDrawable());
    }

    @Test
    public void pageFinishedScrollsUpAndSwapsTheSplashAfter2500ms() {
        start(true);
        // Scrolling down first lets the next assertion prove that onPageFinished resets the scroll
        // to the top.
        webView.scrollTo(0, 40);
        engine.getWebViewClient().onPageFinished(webView, MAIN);
        assertEquals(0, webView.getScrollY());
        // 2499 ms is one short of the 2500 ms delay, so nothing swaps yet; one more millisecond
        // triggers it.
        idle(2499);
        assertShown(View.GONE, R.id.webviewLL);
        idle(1);
        assertShown(View.VISIBLE, R.id.webviewLL);
        assertShown(View.GONE, R.id.LogoRL, R.id.loadingLL);
    }

    @Test
    public void startOfflineOffersRetry() {
        start(false);
        assertNull(engine.getLastLoadedUrl());
        assertShown(View.GONE, R.id.loadingLL);
        TextView text = view(R.id.snackbar_text), action = view(R.id.snackbar_action);
        assertEquals("Connection Problem!", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals("Retry", action.getText().toString());
        assertEquals(app.getColor(R.color.colorAccent), action.getCurrentTextColor());
    }

    @Test
    public void retryOnlineLoadsTheUrlThatFailed() {
        start(false);
        setOnline(true);
        retry();
        assertEquals(MAIN, engine.getLastLoadedUrl());
        assertShown(View.VISIBLE, R.id.loadingLL);
        // Hiding the loading view by hand lets the final assertion show that the second retry does
        // not show it again.
        this.<View>view(R.id.loadingLL).setVisibility(View.GONE);
        setOnline(false);
        String link = MAIN + "/classes";
        // Offline, the link click is consumed and remembered, so the later retry loads it instead
        // of MAIN.
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        idle(0);
        setOnline(true);
        retry();
        assertEquals(link, engine.getLastLoadedUrl());
        assertShown(View.GONE, R.id.loadingLL);
    }

    @Test
    public void retryStillOfflineShowsTheSnackbarAgainAfter350ms() {
        start(false);
        retry();
        // 340 ms and then 10 more pins the snackbar's return to 350 ms.
        idle(340);
        assertNull(view(R.id.snackbar_text));
        idle(10);
        assertNotNull(view(R.id.snackbar_text));
        assertNull(engine.getLastLoadedUrl());
    }

    @Test
    public void membershipAndOutsideLinksOpenInAnotherApp() {
        start(true);
        // The third URL holds the site's domain only in its query, yet still counts as outside.
        for (String url : new String[] {MAIN + "/membership", "https://example.org/", "https://example.org/?fitness.app.example"}) {
            assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(webView, url));
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(url, sent.getDataString());
        }
        for (String url : new String[] {MAIN + "/classes", "https://facebook.com/x", "https://google.com/maps"}) {
            assertFalse(engine.getWebViewClient().shouldOverrideUrlLoading(webView, url));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With this flag, startActivity throws when no activity resolves the intent, so the
        // assertion shows the client still reports "unhandled:x" as handled.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(webView, "unhandled:x"));
    }

    @Test
    public void backStepsThroughHistoryThenFinishes() {
        start(true);
        // With two entries, the first back press moves to index 0 and the second, lacking history,
        // finishes the activity.
        engine.pushEntryToHistory(MAIN);
        engine.pushEntryToHistory(MAIN + "/classes");
        activity.onBackPressed();
        assertEquals(0, webView.copyBackForwardList().getCurrentIndex());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuHoldsSettingsAndConsumesIt() {
        start(true);
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void connectionNeedsAConnectedNetwork() {
        // Robolectric's default active network is connected.
        assertTrue(DetectConnection.checkInternetConnection(app));
        setOnline(false);
        assertFalse(DetectConnection.checkInternetConnection(app));
        // A network that exists but is DISCONNECTED still counts as offline, so the check reads
        // the connection state and not only presence.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(DetectConnection.checkInternetConnection(app));
    }
}
