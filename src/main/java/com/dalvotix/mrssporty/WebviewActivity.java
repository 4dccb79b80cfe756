/*
 * Runs a single WebView screen. On creation it puts two asset GIFs into the splash views, installs
 * a client that filters navigation, then loads the main site or, when offline, shows a retry
 * snackbar. Allowed hosts stay inside the WebView, while membership pages and other hosts go to
 * other apps. Each finished page schedules the splash and loading views to hide and the WebView to
 * appear after a delay. Back presses walk the WebView's history before leaving the activity.
 */
package com.dalvotix.mrssporty;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class WebviewActivity extends AppCompatActivity {
    WebView myWebView;
    /**
     * Delay in milliseconds between a page finishing and the splash giving way to the WebView, so
     * 2500 means 2.5 s.
     */
    private static int SPLASH_TIME_OUT = 2500;
    /**
     * Start page, also compared with equals in the retry handler to decide whether the loading
     * overlay reappears.
     */
    private static String mainURL = "https://fitness.app.example";
    private GifImageView animImage;
    private GifImageView animLogo;

    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        myWebView = (WebView) findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);

        GifDrawable gifFromAssets;

        animImage = (GifImageView) findViewById(R.id.animImage);
        // Stays null if the asset cannot be read, in which case no listener is attached and the
        // view gets a null drawable.
        gifFromAssets = null;
        try {
            gifFromAssets = new GifDrawable(getAssets(), "loading_gif.gif" );
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(gifFromAssets != null) {
           gifFromAssets.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    Log.d("splashscreen", "Gif animation completed");
                }
            });
        }

        animImage.setImageDrawable(gifFromAssets);

        GifDrawable gifFromAssets2;
        animLogo = (GifImageView) findViewById(R.id.Logogif);

        gifFromAssets2 = null;
        try {
            gifFromAssets2 = new GifDrawable(getAssets(), "logogif.gif" );
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(gifFromAssets2 != null) {
            gifFromAssets2.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    Log.d("splashscreen", "Gif animation completed");
                }
            });
        }

        animLogo.setImageDrawable(gifFromAssets2);

        // Anonymous subclass, so the delayed reveal in CustomWebViewClient.onPageFinished still
        // runs while link clicks are filtered here.
        myWebView.setWebViewClient(new CustomWebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView myWebView, String URL) {
                // The leading dot lets one suffix test match both a bare domain and its subdomains
                // but not look-alikes: site.org becomes .site.org and matches .site.org, while
                // mysite.org becomes .mysite.org and does not.
                String host = "." + Uri.parse(URL).getHost();
                // When offline, the snackbar keeps the requested URL so Retry can load it later,
                // and returning true stops the WebView from trying.
                if(!DetectConnection.checkInternetConnection(myWebView.getContext())) {
                    //no url should be able to be accessed.
                    showSnackbar(URL);

                    return true;

                }else if (URL.contains("https://fitness.app.example/membership") || (!host.endsWith(".fitness.app.example")
                        && !host.endsWith(".facebook.com") && !host.endsWith(".google.com"))) {
                    // Membership pages, and any URL whose host is not the app site, facebook.com,
                    // google.com or one of their subdomains, open in another app.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                    // If no app can handle the link, the error is only logged; true is still
                    // returned, so the page opens nowhere.
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }else{
                    // An allowed host while online returns false, so the WebView loads the page
                    // itself.
                    return false;
                }
            }
        });

        // When offline, the loading overlay is hidden and a retry is offered for the main URL.
        // When online, the overlay stays until the delayed task from onPageFinished hides it.
        if(!DetectConnection.checkInternetConnection(this)){
            View loadingLL = findViewById(R.id.loadingLL);
            loadingLL.setVisibility(View.GONE);
            showSnackbar(mainURL);
        }else{
            View loadingLL = findViewById(R.id.loadingLL);
            loadingLL.setVisibility(View.VISIBLE);
            myWebView.loadUrl(mainURL);
        }



    }

    /**
     * Each call builds a new indefinite snackbar and stores it in the shared field, so retry code
     * acts on whichever snackbar was created last.
     */
    public void showSnackbar(final String URL ){

        snackbar = Snackbar.make(findViewById(android.R.id.content), "Connection Problem!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once online, the loading overlay returns only when retrying the exact main URL,
                // and then the stored URL loads.
                if(DetectConnection.checkInternetConnection(myWebView.getContext())) {
                    if (URL.equals(mainURL)) {
                        View loadingLL = findViewById(R.id.loadingLL);
                        loadingLL.setVisibility(View.VISIBLE);
                    }
                    //open the page that was attempted to load
                    myWebView.loadUrl(URL);
                }else{
                    // Still offline, so the snackbar is hidden and shown again 350 ms later as
                    // visible feedback, keeping the same Retry action.
                    snackbar.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            snackbar.show();
                        }
                    }, 350);

                }
            }

        });
        // Finds the message and action text views by design-library ids so they can be recolored
        // before showing.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        TextView actionTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
        textView.setTextColor(Color.WHITE);
        actionTextView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        snackbar.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // An index above zero means an earlier page exists in the WebView's history, so back goes
        // there; on the first page the activity handles back normally.
        WebBackForwardList mWebBackForwardList = myWebView.copyBackForwardList();
        if(mWebBackForwardList.getCurrentIndex() > 0) {
            myWebView.goBack(); // go back in webview history
        }
        else {
            super.onBackPressed(); // default android behavior
        }
    }

    private class CustomWebViewClient extends WebViewClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page, not only the first, scrolls to the top and schedules the
            // delayed switch from the splash and loading views to the WebView.
            myWebView.scrollTo(0, 0);
            new Handler().postDelayed(new Runnable() {

                /*
                 * Showing splash screen with a timer.
                 */

                @Override
                public void run() {
                    // This method will be executed once the timer is over

                    View mWebviewLL = findViewById(R.id.webviewLL);
                    mWebviewLL.setVisibility(View.VISIBLE);

                    View mLogoRL = findViewById(R.id.LogoRL);
                    mLogoRL.setVisibility(View.GONE);

                    View mLoadingLL = findViewById(R.id.loadingLL);
                    mLoadingLL.setVisibility(View.GONE);

                }
            }, SPLASH_TIME_OUT);

            super.onPageFinished(view, url);

        }
    }

}
