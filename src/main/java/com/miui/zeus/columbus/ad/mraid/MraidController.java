/*
 * Each fillContent call builds a new MraidWebView, enables JavaScript and loads the markup with no
 * base url. WebView events are mapped onto MraidListener: a finished page becomes onLoaded unless
 * the main frame failed, a main-frame error becomes onFailedToLoad, each navigation the page
 * starts becomes onJump, and a lost renderer becomes onRenderProcessGone followed by destroy. Set
 * the listener before fillContent, or early events are dropped. destroy releases the view and the
 * listener.
 */
package com.miui.zeus.columbus.ad.mraid;

import android.content.Context;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an MRAID banner's markup in an MraidWebView. A finished page counts as loaded, a failed
 * main page as a failure, and a link the page opens as a jump to that address.
 */
public class MraidController {
    public interface MraidListener {
        void onLoaded(View view);

        void onFailedToLoad();

        void onExpand();

        void onOpen();

        void onClose();

        void onResize(boolean toOriginalSize);

        void onRenderProcessGone(MraidErrorCode errorCode);

        void onJump(String landingPage);
    }

    private final Context context;
    private MraidListener listener;
    private MraidWebView webView;
    private boolean viewable;

    public MraidController(Context context, PlacementType placementType) {
        this.context = context;
    }

    public void setMraidListener(MraidListener listener) {
        this.listener = listener;
    }

    public void fillContent(String html, MraidWebView.OnVisibilityChangedListener visibilityListener) {
        webView = new MraidWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibilityChangedListener(visibilityListener);
        webView.setWebViewClient(new WebViewClient() {
            // Set by a main-frame error, so that the onPageFinished WebView still sends afterwards
            // is not reported as a load.
            private boolean failed;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!failed && listener != null) {
                    listener.onLoaded(webView);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors in sub-resources such as images are ignored; only a failure of the main
                // document counts, and only while a listener is set.
                if (request.isForMainFrame() && listener != null) {
                    failed = true;
                    listener.onFailedToLoad();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (listener != null) {
                    listener.onJump(request.getUrl().toString());
                }
                // Returning true keeps the WebView from navigating, so the banner stays put and
                // the address goes to onJump.
                return true;
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                if (listener != null) {
                    // didCrash separates a renderer crash from the system ending the renderer for
                    // another reason, such as reclaiming memory.
                    listener.onRenderProcessGone(detail.didCrash() ? MraidErrorCode.RENDER_PROCESS_GONE_WITH_CRASH
                            : MraidErrorCode.RENDER_PROCESS_GONE_UNSPECIFIED);
                }
                // A WebView whose renderer is gone cannot be used again, so it is destroyed and
                // the listener dropped. Returning true tells the system the app handled the loss,
                // so the app is not killed with the renderer.
                destroy();
                return true;
            }
        });
        // With a null base url the markup loads with no origin; "UTF-8" is the encoding of the
        // html string.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Remembers whether the banner is on screen.
     */
    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }

    /**
     * A repeated call finds webView null and only clears the listener again.
     */
    public void destroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        listener = null;
    }
}
