/*
 * Shows the web page named by the "extra_url" intent extra in a WebView, with an action bar whose
 * up button closes the screen. A custom WebViewClient sends well-formed mailto links to an email
 * chooser. A WebChromeClient sets the title and hides the loading bar once the page title arrives.
 * The back key moves back through page history before it falls through to normal handling. The
 * activity finishes itself when it has no URL and whenever it is stopped, so each page view lasts
 * only as long as it stays in front.
 */
package com.miui.home.launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.activity.HomeWatcherActivity;
import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.regex.Pattern;

public class WebViewActivity extends HomeWatcherActivity {
    private String url = null;
    private String title = null;
    private WebView webView;
    private ProgressBar progressBar;
    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Only mailto links are intercepted. Every other URL goes to the default handling
            // below.
            if (url.startsWith("mailto")){
                String email;
                if (url.startsWith("mailto://")){
                    email = url.replace("mailto://", "");
                } else {
                    email = url.replace("mailto:", "");
                }
                if (Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$").matcher(email).matches()) {
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{email});
                    intent.putExtra("android.intent.extra.TEXT", "");
                    // Shows a chooser instead of sending straight to one app, and returns true so
                    // the WebView does not try to load the mailto URL itself.
                    startActivity(Intent.createChooser(intent, ""));
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
    };
    /**
     * Consumes only the key-down of Back, and only when the page has history. Otherwise it returns
     * false, and Back goes on to the activity, which then closes.
     */
    private boolean handleBackKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }
    private WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public final void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public final void onReceivedTitle(WebView webView, String receivedTitle) {
            // A title passed in the intent takes priority over the page's own title, so the page
            // title is used only when none was supplied.
            if (TextUtils.isEmpty(WebViewActivity.this.title)) {
                WebViewActivity.this.setTitle(receivedTitle);
            } else {
                WebViewActivity.this.setTitle(WebViewActivity.this.title);
            }
            // The progress bar is hidden when a title is received, not when loading finishes,
            // because onProgressChanged here only delegates.
            progressBar.setVisibility(View.GONE);
        }
    };


    @Override
    public final boolean shouldApplyLocale() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.webview_activity);
        // Draws under the status bar on API 23 and above. Light status-bar icons are used when the
        // launcher is in light mode, and from API 26 light navigation-bar icons are used too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (SystemUtil.isLauncherInLightMode()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SystemUtil.isLauncherInLightMode()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        if (getSupportActionBar() != null) {
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setElevation(2.0f);
        }
        // The title is stored as well as shown, so onReceivedTitle can keep it in place of the
        // page title.
        title = getIntent().getStringExtra("extra_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar_load);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setOnKeyListener((view, keyCode, keyEvent) -> handleBackKey(view, keyCode, keyEvent));
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, mixed HTTP content on HTTPS pages is loaded under the platform's
            // compatibility rules and not blocked outright.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The bar is shown before loading starts and stays visible until the first title callback.
        progressBar.setVisibility(View.VISIBLE);
        url = getIntent().getStringExtra("extra_url");
        // A missing or empty URL closes the activity at once, and nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            webView.loadUrl(url);
            new StringBuilder("loadData start url is ").append(url);
        }
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the up/home item is handled here. Other items go to the superclass. Both paths
        // report the item to the tracking helper after handling it.
        if (menuItem.getItemId() != android.R.id.home) {
            boolean result = super.onOptionsItemSelected(menuItem);
            SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
            return result;
        }
        finish();
        SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping always ends the activity, so it is not kept in the back stack once it leaves
        // the foreground.
        if (!isFinishing()) {
            finish();
        }
    }
}
