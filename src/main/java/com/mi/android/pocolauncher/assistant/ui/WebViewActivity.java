/*
 * Activity that shows a single web page inside a WebviewFragment, taking the page title and URL
 * from the launch intent's extras. The title goes to a custom action bar whose back button closes
 * the activity. The system back key steps through web history while the web view has focus.
 */
package com.mi.android.pocolauncher.assistant.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.fragment.WebviewFragment;
import com.mi.android.pocolauncher.assistant.stock.activity.StockBaseActivity;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class WebViewActivity extends StockBaseActivity {

    private WebView webView;
    private CustomActionBar actionBar;

    @Override
    public int getLayoutId() {
        return R.layout.ms_web_view;
    }

    @Override
    public boolean useDirectBootAware() {
        return false;
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.ms_secondary_item_background);
    }

    @Override
    public void onBackPressed() {
        // Steps back in page history only while the web view is focused and has history; otherwise
        // the activity's normal back handling runs.
        if (webView != null && webView.isFocused() && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Both default to empty, so a missing extra leaves the title blank and no page is
            // loaded.
            String title = "";
            String url = "";
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                if (extra.containsKey("title")) {
                    title = extra.getString("title");
                }

                if (extra.containsKey("url")) {
                    url = extra.getString("url");
                }
            }

            // The fragment is expected to be declared in the layout with this id; it is used below
            // without a null check.
            WebviewFragment webviewFragment = (WebviewFragment) getFragmentManager().findFragmentById(R.id.webview_fragment);
            webView = findViewById(R.id.webview);
            actionBar = findViewById(R.id.action_bar);
            if (actionBar != null) {
                actionBar.setTitle(title);
                actionBar.setBackGroundColor(R.color.ms_secondary_item_background);
                actionBar.setOnBackPressListener(v -> onBackClicked(v));
            }

            // The flag is set on the fragment before the URL is loaded.
            webviewFragment.keepInWebView = true;
            if (!TextUtils.isEmpty(url)) {
                webviewFragment.loadUrl(url);
            }

        }
    }

    @SensorsDataInstrumented
    private void onBackClicked(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
