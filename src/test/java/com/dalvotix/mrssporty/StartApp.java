/*
 * Launches the package's launcher activity under Robolectric, first removing the active network
 * when the "offline" system property is true. It then does the WebView engine's job by reporting
 * the loaded page as finished, and runs three seconds of main-looper time. Last, it prints whether
 * three layout containers are visible, the loaded URL, and any snackbar text with its action
 * label.
 */
package com.dalvotix.mrssporty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The README's start: launches the app as Android would and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the system property "offline" equals "true",
        // ignoring case; a null active network is how the app is made to see no connection.
        if (Boolean.getBoolean("offline")) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }
        // The activity class is resolved by name from the launcher intent, so this runs whichever
        // activity the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        // The WebView engine's part: finish the page that the activity loaded.
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView engine = shadowOf(webView);
        String url = engine.getLastLoadedUrl();
        // The URL is null when the activity loaded nothing, as in an offline start, and then no
        // finish callback is sent.
        if (url != null) {
            engine.getWebViewClient().onPageFinished(webView, url);
        }
        // Three seconds of virtual time lets delayed main-thread tasks run, such as the 2500 ms
        // splash swap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        for (int id : new int[] {R.id.webviewLL, R.id.LogoRL, R.id.loadingLL}) {
            View view = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (view.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
        System.out.println("URL: " + url);
        // The snackbar's text view is in the hierarchy only while a snackbar is shown, so null
        // here means none.
        TextView text = activity.findViewById(R.id.snackbar_text);
        if (text != null) {
            TextView action = activity.findViewById(R.id.snackbar_action);
            System.out.println("Snackbar: " + text.getText() + " [" + action.getText() + "]");
        }
    }
}
