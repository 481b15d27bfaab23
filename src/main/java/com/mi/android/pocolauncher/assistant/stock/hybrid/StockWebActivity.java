/*
 * Shows a web page in a fragment under a custom action bar, with the URL (and a title) taken from
 * the launching intent's extras. onCreate runs initData before initView, because initView loads
 * the URL that initData stores. A download button opens the store details page for the package
 * held in LAOHU_PACKAGE_NAME.
 */
package com.mi.android.pocolauncher.assistant.stock.hybrid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.fragment.WebviewFragment;
import com.mi.android.pocolauncher.assistant.stock.activity.StockBaseActivity;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

@Keep
public class StockWebActivity extends StockBaseActivity {

    private static final String TAG = "StockWebActivity";
    /**
     * Extra keys read by initData; callers put the title and URL under these names.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    private WebviewFragment mWebFragment;
    private CustomActionBar mActionBar;
    private String title;
    private String url;

    /**
     * Package id that is put into the market details URI when the download button is tapped.
     */
    private static final String LAOHU_PACKAGE_NAME = "com.tigerbrokers.stock";

    @Override
    public int getLayoutId() {
        return R.layout.ms_stock_hybrid_layout;
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.ms_secondary_item_background);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which reads url to decide whether to load anything.
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Leaves title and url null when there is no intent, no extras, or a key is missing; getString
     * can also store null for a key that is present.
     */
    private void initData() {
        if (getIntent() == null) {
            return;
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(KEY_TITLE)) {
                title = bundle.getString(KEY_TITLE);
            }

            if (bundle.containsKey(KEY_URL)) {
                url = bundle.getString(KEY_URL);
            }
        }
    }

    /**
     * Finds the web fragment through the framework FragmentManager, then wires the back button,
     * the page load and the download button.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView () {
        mWebFragment = (WebviewFragment)getFragmentManager().findFragmentById(R.id.webview_fragment);
        mActionBar = findViewById(R.id.action_bar);
        mActionBar.setTitle(getResources().getString(R.string.ms_webull_title));
        mActionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        // The back button only finishes the activity; the click is tracked after finish is called.
        mActionBar.setOnBackPressListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // A null or empty URL leaves the fragment with nothing loaded.
        if (!TextUtils.isEmpty(url)) {
            mWebFragment.loadUrl(url);
        }
        // Opens the broker app's page in the market app
        findViewById(R.id.download).setOnClickListener(v -> {
            String marketPackageName = LAOHU_PACKAGE_NAME;
            if (!TextUtils.isEmpty(marketPackageName)) {
                String uri = "market://details?id=%s&ref=globalpersonalassistant&back=true";
                // FLAG_ACTIVITY_NEW_TASK starts the store app in its own task rather than on top
                // of this activity's task.
                StockWebActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(String.format(uri, new Object[]{marketPackageName}))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public boolean useDirectBootAware() {
        return false;
    }
}
