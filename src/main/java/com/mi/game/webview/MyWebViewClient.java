/*
 * Reports WebView page events to a PageCallback. A page that finishes is reported as loaded only
 * when no error was flagged after it started, and a lost connection is reported as no network
 * before any other outcome. hasError is cleared in onPageStarted and set by resource errors and
 * SSL errors. evaluateJs is a static helper that runs script on any WebView.
 */
package com.mi.game.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mi.game.util.AppEnv;
import com.mi.game.util.NetworkUtils;

public final class MyWebViewClient extends WebViewClient {
    private PageCallback listener;
    private boolean hasError;

    public MyWebViewClient(PageCallback callback) {
        listener = callback;
    }

    /**
     * A null webView only logs the script. API 19 and above use evaluateJavascript with no result
     * callback; older versions pass the string to loadUrl. Any exception is printed and swallowed.
     */
    public static void evaluateJs(WebView webView, String js) {
        if (js != null) {
            Log.d("MyWebViewClient", js);
        }
        if (webView == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(js, null);
            } else {
                webView.loadUrl(js);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("MyWebViewClient", "onPageStarted");
        super.onPageStarted(view, url, favicon);
        // The callback runs before hasError is reset, so the flag describes only errors raised
        // after this page started.
        listener.onPageStarted2();
        hasError = false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Log.i("MyWebViewClient", "onPageFinished is be called url is " + String.valueOf(url));
        // With no connection, onNoNetwork is reported instead of loaded, even if the page finished
        // without error.
        if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
            listener.onNoNetwork();
            return;
        }
        if (!hasError) {
            listener.onPageLoaded();
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        hasError = true;
        Log.d("MyWebViewClient", "onReceivedError");
        // The error code and description are logged only on API 23 and above; on API 21 and 22
        // only the URL is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("MyWebViewClient", "onReceivedError request url: " + request.getUrl().toString() + " code: " + error.getErrorCode()
                    + " desc: " + error.getDescription());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("MyWebViewClient", "onReceivedError request url: " + request.getUrl().toString());
        }
        if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
            listener.onNoNetwork();
            return;
        }
        listener.onPageError();
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Log.d("MyWebViewClient", "shouldInterceptRequest 2");
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("MyWebViewClient", "onReceivedSslError");
        // The default implementation cancels the load on certificate errors
        super.onReceivedSslError(view, handler, error);
        // Setting the flag after the load is cancelled stops onPageFinished from reporting the
        // page as loaded.
        hasError = true;
    }

    /**
     * Callbacks are invoked without a null check, so the constructor must receive a non-null
     * callback.
     */
    public interface PageCallback {
        void onNoNetwork();

        void onPageLoaded();

        void onPageError();

        void onPageStarted2();
    }
}
