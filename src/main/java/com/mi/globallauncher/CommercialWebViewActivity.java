/*
 * Shows one http or https page in a WebView, themed light or dark from the launching Intent's
 * extras. onCreate reads the mode, optional title and URL, sets up the bars and the WebView, and
 * finishes at once when the URL is empty or not a web address. The back key walks the page history
 * before leaving, and the activity finishes itself when stopped. The view client hands valid
 * mailto links to an email chooser, and the chrome client sets the title and hides the progress
 * bar.
 */
package com.mi.globallauncher;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommercialWebViewActivity extends Activity {

    private final static String TAG = "WebViewActivity";

    private WebView webView;
    private ProgressBar progressBar;
    private String url = null;
    private String title = null;
    /**
     * Light until onCreate reads the extra, which also defaults to true.
     */
    private boolean lightMode = true;

    /**
     * Consumes only a back key press while page history exists; any other key, a key release or an
     * empty history returns false so the activity handles it.
     */
    private boolean handleBackKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }

        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lightMode = getIntent().getBooleanExtra("extra_ui_mode", true);

        // setTheme must come before super.onCreate and setContentView so the window and action bar
        // use it.
        setTheme(lightMode ? R.style.WebViewCustomLightTheme : R.style.WebViewCustomDarkTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // In light mode, API 26 and up also asks for dark navigation bar icons and API 23 to 25
        // only dark status bar icons; dark mode sets only the layout flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (lightMode) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightMode) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        if (lightMode) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        } else {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(2);
            if (lightMode) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
            } else {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.black)));
            }
        }

        title = getIntent().getStringExtra("extra_title");
        // Kept in the field so onReceivedTitle can prefer it over the page's own title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar_load);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setOnKeyListener((view, keyCode, keyEvent) -> handleBackKey(view, keyCode, keyEvent));

        WebSettings webSettings = webView.getSettings();
        // 支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources, such as
            // images, instead of blocking all of them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Shown before the URL checks; it is hidden only when a page title arrives.
        progressBar.setVisibility(View.VISIBLE);
        url = getIntent().getStringExtra("extra_url");
        // A null or empty URL ends the activity; the return keeps loadUrl from running.
        if (TextUtils.isEmpty(url)) {
            Log.d(TAG, "start url is null");
            finish();
            return;
        }
        if (!isWebUrl(url)) {
            Log.d(TAG, "start url is not a web url");
            finish();
            return;
        }
        webView.loadUrl(url);
        Log.d(TAG, "loadData start url is " + url);
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the page; the tracking call runs on both paths before returning.
        if (item.getItemId() == android.R.id.home) {
            finish();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Finishing on stop keeps the page from staying in the back stack once the user leaves it.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "mWebViewClient onPageFinished url：" + url);
        }

        // This overload only logs and keeps the default, letting the WebView load the link itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d(TAG, "shouldOverrideUrlLoading");
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading url " + url);
            if (url.startsWith("mailto")) {
                String address;
                if (url.startsWith("mailto://")) {
                    address = url.replace("mailto://", "");
                } else {
                    address = url.replace("mailto:", "");
                }
                // Accepts one address with optional outer spaces: a local part starting with a
                // word character, then domain labels joined by dots or hyphens, ending in a dot
                // and letters. A query such as "?subject=hi" fails the match.
                Pattern pattern = Pattern.compile("^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
                Matcher mc = pattern.matcher(address);
                if (mc.matches()) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    // The address goes in EXTRA_EMAIL while the data stays a bare mailto: so only
                    // email apps answer; the chooser title is empty.
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(intent, ""));
                    return true;
                } else {
                    // Non-matching mailto links fall back to default loading.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    // 监听网页加载标题进度等
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String webTitle) {
            // A title from the Intent always wins over the page title.
            if (TextUtils.isEmpty(title)) {
                setTitle(webTitle);
            } else {
                setTitle(title);
            }
            // The progress bar hides on the first title event, not when the page finishes.
            progressBar.setVisibility(View.GONE);
        }
    };
}
