/*
 * Shows a web page in a WebView with a LoadingProgressView overlay that shows load progress, an
 * error state, or nothing once the page is done. loadUrl starts a load; when offline it keeps the
 * URL in blockedUrl and shows the network error. onReceivedError sets loadState, and
 * onPageFinished reads it to choose between the error panel and showing the page. A connectivity
 * receiver, registered in onCreateView and unregistered in onDestroyView, posts refresh when the
 * network is available, and refresh either reloads the page or retries blockedUrl. After the first
 * page finishes, tapped links open in an external app unless keepInWebView is set.
 */
package com.mi.android.pocolauncher.assistant.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.callback.Refreshable;
import com.mi.android.pocolauncher.assistant.cards.ola.request.core.BaseResult;
import com.mi.android.pocolauncher.assistant.stock.task.TaskManager;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.pocolauncher.assistant.widget.LoadingProgressView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebviewFragment extends Fragment implements Refreshable {


    private LoadingProgressView loadingView;
    /**
     * True until the first onPageFinished and never set back. While it is true, link navigation
     * stays inside the WebView.
     */
    private boolean loadingPage = true;
    private NetworkReceiver networkReceiver;
    /**
     * Written by loadUrl, refresh and onReceivedError. onPageFinished treats any value other than
     * OK as an error to display.
     */
    private BaseResult.State loadState;
    /**
     * A URL that could not load for lack of network, retried by refresh. loadUrl clears it when it
     * runs online.
     */
    private String blockedUrl;
    private WebView webView;
    /**
     * Public so the host can keep all link navigation inside the WebView.
     */
    public boolean keepInWebView = false;


    /**
     * With no blocked URL it reloads the current page and assumes success (OK). Otherwise it goes
     * through loadUrl, which checks the network again. If webView is null and blockedUrl is empty,
     * loadUrl returns at its empty-URL check and nothing happens.
     */
    @Override
    public void refresh() {
        new StringBuilder("loadUrl mBlockedUrl=").append(blockedUrl);
        if (TextUtils.isEmpty(blockedUrl) && webView != null) {
            loadState = BaseResult.State.OK;
            webView.reload();
            return;
        }
        loadUrl(blockedUrl);
    }

    final class GreetingWebViewClient extends WebViewClient {
        private GreetingWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            super.onPageStarted(webview, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            "GreetingWebviewClient onPageFinished...".concat(String.valueOf(url));
            super.onPageFinished(webview, url);
            // Cleared on the first finished page whatever its result, so later link taps go to
            // external apps.
            loadingPage = false;
            if (loadState != BaseResult.State.OK) {
                loadingView.showState(loadState);
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }
            } else {
                // Success path: prepares the loading view's empty-text layout, then hides the
                // whole loading view and shows the WebView.
                LoadingProgressView view = loadingView;
                view.resetLayout();
                view.showView(view);
                view.progressBar.setVisibility(View.GONE);
                if (view.emptyTextRes != 0) {
                    view.textView.setVisibility(View.VISIBLE);
                    view.textView.setText(view.emptyTextRes);
                } else if (!TextUtils.isEmpty(view.textContent)) {
                    view.textView.setVisibility(View.VISIBLE);
                    view.textView.setText(view.textContent);
                }
                Drawable drawable = view.getContext().getResources().getDrawable(R.drawable.ms_list_empty);
                view.textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                view.button.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // An online failure is a service error and leaves blockedUrl as it is, so refresh
            // reloads the page. An offline failure records the failing URL, so the receiver's
            // refresh retries that URL.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadState = BaseResult.State.SERVICE_ERROR;
            } else {
                loadState = BaseResult.State.NETWORK_ERROR;
                blockedUrl = failingUrl;
            }
            new StringBuilder("GreetingWebviewClient onReceivedError...mLoadState=").append(loadState);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            "GreetingWebviewClient shouldOverrideUrlLoading...".concat(String.valueOf(url));
            // Returns true on every path, so the WebView never navigates by itself: either it is
            // told to load the URL, or the URL goes to an external activity. A failed
            // startActivity, for example when no app can handle the URL, is logged and the link is
            // dropped.
            try {
                "shouldOverrideUrlLoading...".concat(String.valueOf(url));
                // After the first page has finished, links open in an external app unless kept in the WebView
                if (loadingPage || keepInWebView) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!TextUtils.equals("mibrowser://infoflow", url)) {
                        intent.putExtra("enter_news_comment_mode", true);
                    }

                    startActivity(intent);
                }
                return true;
            } catch (final Exception e) {
                LogUtil.error("WebviewFragment", "Exception ", e);
            }
            return true;
        }
    }

    final class GreetingWebChromeClient extends WebChromeClient {
        private GreetingWebChromeClient() {}

        @Override
        public void onProgressChanged(WebView webview, int progress) {
            "GreetingWebChromeClient onProgressChanged...".concat(String.valueOf(progress));
            super.onProgressChanged(webview, progress);
            // Progress only moves forward and stays within 0 to 100. For example, at 60 a report
            // of 40 is ignored and a report of 80 is applied. loadUrl resets the bar to 10 at the
            // start of each online load.
            if (loadingView != null && progress - loadingView.getProgress() > 0 && progress >= 0 && progress <= 100) {
                loadingView.setProgress(progress);
            }
        }
    }


    /**
     * Each connectivity change posts a task through TaskManager's mainHandler, and the event is
     * dropped if that handler is null. The task calls refresh only if the network is available
     * when it runs, so every change that happens while online reloads or retries the page.
     */
    final class NetworkReceiver extends BroadcastReceiver {
        private NetworkReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TaskManager taskManager = TaskManager.getInstance();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        refresh();
                    }
                }
            };
            if (taskManager.mainHandler != null) {
                taskManager.mainHandler.post(task);
            }
        }
    }

    /**
     * An empty URL or a missing WebView does nothing. The load starts before the network check, so
     * offline the WebView still tries it while it stays hidden behind the network error and the
     * URL is kept in blockedUrl.
     */
    public void loadUrl(String url) {
        "loadUrl=".concat(String.valueOf(url));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (webView != null) {
            webView.loadUrl(url);
        } else {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            blockedUrl = url;
            loadingView.showState(BaseResult.State.NETWORK_ERROR);
            webView.setVisibility(View.GONE);
            return;
        } else {
            blockedUrl = null;
            webView.setVisibility(View.VISIBLE);
            loadingView.setProgress(10);
            LoadingProgressView view = loadingView;
            view.resetLayout();
            view.progressBar.setVisibility(View.VISIBLE);
            view.textView.setVisibility(View.GONE);
            view.button.setVisibility(View.GONE);
            view.showView(view);
            // onReceivedError may overwrite this before onPageFinished reads it.
            loadState = BaseResult.State.OK;
            return;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout_* attributes are not applied.
        View view = inflater.inflate(R.layout.ms_fragment_webview, null);
        webView = view.findViewById(R.id.webview);
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of web contents is on only when the app is debuggable.
                WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
                String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
                webView.getSettings().setAppCachePath(appCachePath);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                // Pages are fetched from the network rather than served from the HTTP cache.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setTextZoom(100);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Called through reflection; it allows mixed content in compatibility mode,
                    // and any failure is only logged.
                    Method method = webView.getSettings().getClass().getMethod("setMixedContentMode", int.class);
                    method.invoke(webView.getSettings(), WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                } catch (Exception e) {
                    LogUtil.error("WebviewFragment", "Exception ", e);
                }
            }
            webView.getSettings().setBlockNetworkImage(false);
            webView.setWebViewClient(new GreetingWebViewClient());
            webView.setWebChromeClient(new GreetingWebChromeClient());
        }

        loadingView = view.findViewById(R.id.loading_view);
        // The loading view starts visible, with no progress bar or retry button, and with this
        // fragment as its retry listener.
        loadingView.setIndeterminate(false);
        LoadingProgressView loadingProgressView = loadingView;
        loadingProgressView.retryListener = this;
        loadingProgressView.resetLayout();
        loadingProgressView.setVisibility(View.VISIBLE);
        loadingProgressView.progressBar.setVisibility(View.GONE);
        loadingProgressView.button.setVisibility(View.GONE);
        // The receiver object is reused across view recreations, but it is registered on every
        // onCreateView, so each registration must be matched by the unregister in onDestroyView.
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(networkReceiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroy() {
        // Clients are detached first so no callbacks reach the fragment during teardown. Then the
        // page is blanked, the WebView is removed from its parent and destroyed, and the field is
        // nulled, which refresh and loadUrl check for.
        if (null != webView) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * This and the following lifecycle overrides call super first and then report the event to
     * analytics.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }


}
