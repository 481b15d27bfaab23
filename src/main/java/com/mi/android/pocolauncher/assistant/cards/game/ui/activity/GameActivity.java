/*
 * Hosts one HTML5 game in a WebView, started through start with a serialized GameInfo extra under
 * the key "gameInfo", which onCreate reads back before loading the game URL. The WebView's
 * MyWebViewClient receives this activity as its PageCallback, so page start, load, error and
 * no-network events switch between three views: loading spinner, web view and error panel. Pause
 * and resume are forwarded into the page as onActivityHide and onActivityShow calls through
 * evaluateJs. Retry and refresh both reload the same URL, close finishes the activity, and
 * destroying it kills the process.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.DisplayUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.game.util.ButtonBackground;
import com.mi.game.gamedata.GameInfo;
import com.mi.game.webview.GameJsInterface;
import com.mi.game.webview.MyWebViewClient;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * GameActivity
 * 游戏详情页activity
 */

@SuppressLint("SetJavaScriptEnabled")
public class GameActivity extends Activity implements View.OnClickListener, MyWebViewClient.PageCallback {

    /**
     * The extra key must match the one read in onCreate, and GameInfo must be Serializable because
     * it is read back with getSerializableExtra.
     */
    public static void start(Context context, GameInfo gameInfo) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("gameInfo", gameInfo);
        context.startActivity(intent);
    }

    // 游戏view
    WebView webView;
    // 加载游戏动画
    ProgressBar loadingProgress;
    // 加载失败view
    View errorView;
    TextView errorTipView;
    GameInfo gameInfo;
    private View retryButton;

    /**
     * Delegates to the static helper on MyWebViewClient with this activity's WebView; the callers
     * are onPause and onResume, which run after onCreate has assigned webView.
     */
    private void evaluateJs(String js) {
        MyWebViewClient.evaluateJs(webView, js);
    }

    /**
     * 展示错误信息
     */
    private void showError(String errorTip) {
        // Hides both the spinner and the web view so only the error panel is visible; onPageError
        // and onNoNetwork differ only in the string resource they pass.
        loadingProgress.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorTipView.setText(errorTip);
    }

    @Override
    public void onPageError() {
        showError(getResources().getString(R.string.ms_game_load_failed_tip));
    }

    @Override
    public void onNoNetwork() {
        showError(getResources().getString(R.string.ms_network_unavaliable));
    }

    @Override
    public void onPageLoaded() {
        loadingProgress.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted2() {
        // The web view stays hidden while loading and is shown only when onPageLoaded runs.
        loadingProgress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Retry and refresh both reload the URL from gameInfo; the tracking call after the
        // branches runs for every click, including close after finish().
        if (v.getId() == R.id.btn_retry) {
            webView.loadUrl(gameInfo.getH5Game().getH5_game_url());
        } else if (v.getId() == R.id.refresh_button) {
            webView.loadUrl(gameInfo.getH5Game().getH5_game_url());
        } else if (v.getId() == R.id.close_button_new) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_game_view);
        boolean isDarkTheme = SystemUtil.isLauncherInDarkMode();
        // The dark-mode flag picks the root background color here and the spinner tint below.
        findViewById(R.id.root).setBackgroundResource(isDarkTheme ? R.color.ms_game_view_bg_dark : R.color.ms_game_view_bg_light);
        errorView = findViewById(R.id.error_view);
        errorTipView = findViewById(R.id.txt_error_tip);
        loadingProgress = findViewById(R.id.loading_progress);
        // MULTIPLY tints the indeterminate spinner: R.color.white in dark mode,
        // R.color.alpha60black otherwise.
        loadingProgress.getIndeterminateDrawable().setColorFilter(SystemUtil.isLauncherInDarkMode() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.alpha60black), PorterDuff.Mode.MULTIPLY);
        retryButton = findViewById(R.id.btn_retry);
        // 21 dp is converted to pixels for the retry button's rounded background.
        retryButton.setBackground(ButtonBackground.createButtonBackground(this, DisplayUtils.dpToPx(this, 21)));
        retryButton.setOnClickListener(this);
        findViewById(R.id.refresh_button).setOnClickListener(this);
        findViewById(R.id.close_button_new).setOnClickListener(this);
        // Must be read before the loadUrl at the end of onCreate; if the activity is started
        // without the extra, gameInfo is null and that call throws.
        gameInfo = (GameInfo) getIntent().getSerializableExtra("gameInfo");
        webView = findViewById(R.id.web_view);
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        // Passing this as the callback is what routes page events to onPageStarted2, onPageLoaded,
        // onPageError and onNoNetwork.
        webView.setWebViewClient(new MyWebViewClient(this));
        // Page scripts reach GameJsInterface through the global name "GameJs".
        webView.addJavascriptInterface(new GameJsInterface(), "GameJs");
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDefaultTextEncodingName("UTF-8");
        // A NullPointerException here, for example when getParentFile returns null, is swallowed;
        // settings applied before the failing call remain in effect. The database path points to
        // the databases folder inside the app's data directory.
        try {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(webView.getContext().getFilesDir().getParentFile().getPath() + "/databases/");
        } catch (NullPointerException ignored) {
        }
        settings.setAllowFileAccess(true);
        // These file-URL access setters exist only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // Hiding the on-screen zoom buttons while built-in zoom is enabled below leaves pinch
            // zoom as the only zoom control.
            settings.setDisplayZoomControls(false);
        }
        settings.setBuiltInZoomControls(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        CookieManager.getInstance().setAcceptCookie(true);
        // First load; from here the page callbacks drive which view is visible.
        webView.loadUrl(gameInfo.getH5Game().getH5_game_url());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kill this process when the game page is destroyed
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The strings carry the "javascript:" prefix, and the page must define onActivityHide and
        // onActivityShow for these calls to do anything.
        evaluateJs("javascript:onActivityHide()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        evaluateJs("javascript:onActivityShow()");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change because the system can clear these flags, for example
        // when the bars are revealed; the LAYOUT flags keep content laid out behind the status and
        // navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
