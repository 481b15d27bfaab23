/*
 * Shows one news article in a WebView. launch packs the URL, type and language into extras,
 * readIntent copies them into fields in onCreate and again in onNewIntent, and finishOnHome then
 * loads newsUrl into the same WebView. A WebViewClient switches between the progress bar, the page
 * and an error panel as each load starts, fails and finishes, and the retry button reloads the
 * same URL. onDestroy detaches and destroys the WebView and nulls the field.
 */
package com.mi.android.newsflow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.newsflow.R;
import com.mi.android.newsflow.util.NetworkUtil;
import com.mi.android.newsflow.widgeet.ActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewsDetailActivity extends NewsBaseActivity {

    private long resumeTimeMillis;

    WebView webView;

    String newsUrl;
    private int newsType;
    private String language;

    View errorView;
    TextView messageView;
    String networkErrorText;
    String serverErrorText;

    ProgressBar progressBar;

    /**
     * The extra keys here must match the ones read in readIntent; the given context both builds
     * and starts the intent.
     */
    public static void launch(Context context, String url, int type, String language) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("key_news_url", url);
        intent.putExtra("key_type", type);
        intent.putExtra("key_lan", language);
        context.startActivity(intent);
    }

    private void readIntent(Intent intent) {
        this.newsUrl = intent.getStringExtra("key_news_url");
        // An absent type becomes -1; an absent URL or language leaves that field null.
        this.newsType = intent.getIntExtra("key_type", -1);
        this.language = intent.getStringExtra("key_lan");
    }

    /**
     * Loads whatever newsUrl holds at the time, so readIntent must run first.
     */
    private void finishOnHome() {
        this.webView.loadUrl(this.newsUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nf_activity_news_detail);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.nf_background));
        readIntent(getIntent());

        ActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setOnBackPressListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                NewsDetailActivity.this.webView.destroy();
                NewsDetailActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        actionBar.setBackGroundColor(R.color.nf_background);
        actionBar.setTitle(R.string.nf_news_title);
        actionBar.setBackIconColor(R.color.nf_actionbar_back);
        actionBar.setTitleColor(R.color.nf_actionbar_title);

        this.errorView = findViewById(R.id.news_flow_detail_error);
        this.messageView = this.errorView.findViewById(R.id.txt_message);

        // Reloading fires onPageStarted again, which clears the error flag and swaps the error
        // panel for the progress bar.
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                NewsDetailActivity.this.webView.loadUrl(NewsDetailActivity.this.newsUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Read once here; the client's onReceivedError picks one of them for each failure.
        networkErrorText = getResources().getString(R.string.nf_news_flow_detail_network_error);
        serverErrorText = getResources().getString(R.string.nf_news_flow_detail_server_error);

        this.progressBar = findViewById(R.id.progress_bar);
        // MULTIPLY blends the spinner's drawable with the progress colour rather than replacing
        // it.
        this.progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.nf_progress_circle), PorterDuff.Mode.MULTIPLY);

        this.webView = findViewById(R.id.nf_web_view);
        this.webView.setWebViewClient(new WebViewClient() {

            // Per-load error flag: cleared in onPageStarted, set by onReceivedError, read in
            // onPageFinished. For an offline load the order is start (progress shown), error
            // (network text, flag set), finish (page hidden, error panel shown).
            boolean hasError;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (hasError) {
                    NewsDetailActivity.this.webView.setVisibility(View.GONE);
                    NewsDetailActivity.this.errorView.setVisibility(View.VISIBLE);
                    NewsDetailActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    NewsDetailActivity.this.webView.setVisibility(View.VISIBLE);
                    NewsDetailActivity.this.errorView.setVisibility(View.GONE);
                    NewsDetailActivity.this.progressBar.setVisibility(View.GONE);
                }


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                hasError = false;
                NewsDetailActivity.this.webView.setVisibility(View.GONE);
                NewsDetailActivity.this.errorView.setVisibility(View.GONE);
                NewsDetailActivity.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Without a network the network message is chosen; otherwise the failure is
                // reported as a server error.
                if (!NetworkUtil.isNetworkAvailable()) {
                    messageView.setText(networkErrorText);
                } else {
                    messageView.setText(serverErrorText);
                }
                hasError = true;

            }
        });

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Fixes page text at 100 percent scale.
        webSettings.setTextZoom(100);

        // Runs last so the client and settings above apply to the first load.
        this.finishOnHome();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is null once this cleanup has run. The clients are cleared and the view is
        // removed from its parent before destroy, so the WebView stops calling back into this
        // activity and leaves the view tree.
        if (this.webView != null) {
            this.webView.setWebViewClient(null);
            this.webView.setWebChromeClient(null);
            this.webView.clearHistory();
            ViewGroup parent = (ViewGroup) this.webView.getParent();
            // Assumes the WebView still has a parent at this point.
            parent.removeView(this.webView);
            this.webView.destroy();
            this.webView = null;

        }
    }

    /**
     * Reuses the existing WebView: the new extras replace the fields and the new URL loads in
     * place.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.readIntent(intent);
        this.finishOnHome();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumeTimeMillis = System.currentTimeMillis();
    }

}
