/*
 * Shows a single web page whose URL and action-bar title come from intent extras. The page is
 * fitted to the screen width, zoom is enabled, and the back icon finishes the activity.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

public class WebViewActivity extends AppCompatActivity {
    WebView webView;
    Activity activity = WebViewActivity.this;
    ImageView actionBarAction1;
    TextView actionBarTitletxt;
    ImageView actionBarTitleimg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as in the other activities, so errors during setup also
        // reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Utils.setColorStatusBar(activity, R.color.redCell);

        actionBarTitletxt = (TextView) findViewById(R.id.titleText);
        actionBarTitleimg = (ImageView) findViewById(R.id.titleImg);
        actionBarAction1 = (ImageView) findViewById(R.id.action_1);
        webView = (WebView) findViewById(R.id.webView);

        // Overview mode together with a wide viewport loads the page zoomed out to fit the screen
        // width; the built-in controls and zoom support then allow pinch zoom.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

        // Both values are read from the launching intent under these keys; the URL is loaded as
        // given.
        String title = getIntent().getStringExtra("kINTENT_WEBVIEW_TITLE");
        String url = getIntent().getStringExtra("kINTENT_WEBVIEW_URL");
        webView.loadUrl(url);

        actionBarTitleimg.setVisibility(View.GONE);
        actionBarTitletxt.setText(title);
        actionBarAction1.setImageResource(R.drawable.ic_back);
        actionBarAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

    }

    /**
     * Ends this activity; the back icon in the action bar calls it.
     */
    public void close(){
        finish();
    }
}
