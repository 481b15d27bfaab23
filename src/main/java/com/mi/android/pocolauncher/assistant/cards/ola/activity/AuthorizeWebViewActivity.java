/*
 * Runs an OAuth implicit-grant login in a WebView and stores the returned access token. The
 * authorize request carries a random state value; shouldOverrideUrlLoading watches for the
 * redirect host, checks that state, saves the token with a "Bearer " prefix and reports success
 * through AddAddressActivity.setAccessTokenResult before finishing. Any other URL is loaded in the
 * same WebView, and the progress bar follows page loading. The hardware back key reports failure
 * with the same result code, while the action-bar back only finishes.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.security.SecureRandom;

public class AuthorizeWebViewActivity extends BaseActivity {

    static final String TAG = AuthorizeWebViewActivity.class.getSimpleName();
    WebView webView;

    private WebSettings webSettings;

    ProgressBar progressBar;

    Disposable tokenRequest;

    /**
     * 130 random bits written in base 32, so at most 26 characters; fixed for the life of this
     * activity and sent as the state parameter, so the redirect can be matched to this request.
     */
    private final String oauthState = new BigInteger(130, new SecureRandom()).toString(32);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.ms_background);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.ms_secondary_item_background));
        setContentView(R.layout.ms_layout_ola_authorization_webview_activity);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getResources().getString(R.string.ms_login_ola));
        actionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        actionBar.setOnBackPressListener(v -> onBackClicked(v));

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.index_progressBar);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the login page fills the bar and hides it one second later; other pages
                // leave the bar as the chrome client last set it.
                if ("https://m.olacabs.com/api/login".equals(url)) {
                    progressBar.setProgress(100);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri redirect = Uri.parse(url);
                // The redirect is recognised by scheme and host alone, ignoring case; path and
                // port are not compared.
                if ("http".equalsIgnoreCase(redirect.getScheme())
                        && "oauth-redirect.example".equalsIgnoreCase(redirect.getHost())) {
                    // A redirect whose state is missing or differs is consumed without loading
                    // anything or saving a token, and the activity stays open.
                    if (!oauthState.equals(redirectParam(redirect, "state"))) {
                        return true;
                    }
                    // Takes the access_token parameter of the redirect, wherever it appears.
                    final String accessToken = redirectParam(redirect, "access_token");
                    // Any earlier save still pending is disposed before a new one starts.
                    cancelTokenRequest();
                    // The trampoline scheduler runs the save on the calling thread, so the token
                    // is written before setAccessTokenResult and finish run.
                    tokenRequest = new Observable<Void>() {
                        @Override
                        public final void subscribeActual(Observer<? super Void> observer) {
                            // Save the access token taken from the redirect URL.
                            CabPreference.saveLoginToken(AuthorizeWebViewActivity.this, "Bearer " + accessToken);
                            observer.onComplete();
                        }
                    }
                            .subscribeOn(Schedulers.trampoline())
                            .subscribe();
                    AddAddressActivity.setAccessTokenResult(AuthorizeWebViewActivity.this, true);
                    finish();
                } else {
                    // Every other URL is loaded here and true is returned, so navigation never
                    // leaves this WebView.
                    webView.loadUrl(url);
                }
                return true;
            }
        });

        // The base address can be replaced by a system property of the same name;
        // response_type=token asks for the token in the redirect itself, and the state value ends
        // the query.
        webView.loadUrl(System.getProperty("server.devapi.olacabs.com", "https://devapi.olacabs.com") + "/oauth2/authorize?response_type=token&client_id=YOUR_OLA_CLIENT_ID&redirect_uri=http://oauth-redirect.example&scope=profile%20booking&state=" + oauthState);
    }

    /**
     * Reads name=value pairs from the fragment, falling back to the query only when there is no
     * fragment, and returns the first pair whose name matches, percent-decoded. For a fragment
     * state=s1&access_token=a%3Db, asking for access_token gives a=b; only the first '=' splits a
     * pair. Pairs without '=' or with an empty name are skipped, and null comes back when nothing
     * matches.
     */
    private static String redirectParam(Uri uri, String name) {
        String params = uri.getEncodedFragment();
        if (params == null) {
            params = uri.getEncodedQuery();
        }
        if (params == null) {
            return null;
        }
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(pair.substring(0, eq))) {
                return Uri.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    @SensorsDataInstrumented
    private void onBackClicked(View v) {
        // Finishes without setting a result, unlike the back key in onKeyDown.
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources before the reference is cleared.
        webView.destroy();
        webView = null;
        cancelTokenRequest();
    }

    final void cancelTokenRequest() {
        // Nothing is done when no request exists or it is already disposed.
        if (tokenRequest != null && !tokenRequest.isDisposed()) {
            tokenRequest.dispose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports "no token" with result code 100 before closing. Other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AddAddressActivity.setAccessTokenResult(this, false);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean useDirectBootAware() {
        return false;
    }

}
