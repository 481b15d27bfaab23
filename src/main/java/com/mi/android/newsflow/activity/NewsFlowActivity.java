/*
 * Main news feed screen, drawn over the device wallpaper under a coloured mask. onCreate reads
 * where it was opened from (0 from launch, 1 from a home-screen shortcut), builds the action bar
 * with language and add-widget buttons, and starts the first feed load through the NewsFlowView's
 * presenter. Picking a language saves it under nf_language and reloads the feed. The add-widget
 * dialog pins a shortcut through ShortcutManager on Android O and later, or sends the older
 * launcher install broadcast below that; both shortcuts reopen this activity with key_news_from 1.
 */
package com.mi.android.newsflow.activity;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.env.NewsEnv;
import com.mi.android.newsflow.env.NewsPrefs;
import com.mi.android.newsflow.lang.LanguageCodes;
import com.mi.android.newsflow.pop.LanguagePop;
import com.mi.android.newsflow.pop.PopMenu;
import com.mi.android.newsflow.view.NewsFlowView;
import com.mi.android.newsflow.widgeet.ActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

public class NewsFlowActivity extends NewsBaseActivity {

    private NewsFlowView newsFlowView;
    private int newsFrom;
    private LanguagePop languagePopup;
    private View backgroundMask;
    private int maskColor;
    private CommonDialog widgetDialog;

    public static void launch(Context context) {
        Intent intent = new Intent(context, NewsFlowActivity.class);
        intent.putExtra("key_news_from", 0);
        context.startActivity(intent);
    }

    /**
     * Resolved lazily and cached in maskColor, where 0 means not yet resolved; a debuggable
     * environment selects nf_flow_view_mask, any other nf_flow_view_old_mask.
     */
    private int getMaskColor() {

        if (this.maskColor == 0) {
            this.maskColor = NewsEnv.getInstance().envFactory.isDebuggable()?
                    this.getResources().getColor(R.color.nf_flow_view_mask):
                    this.getResources().getColor(R.color.nf_flow_view_old_mask);
        }

        return this.maskColor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing, the same value launch passes.
        this.newsFrom = this.getIntent().getIntExtra("key_news_from", 0);
        Window window = this.getWindow();
        // The navigation bar takes the mask colour so it matches the mask laid over the wallpaper.
        window.setNavigationBarColor(this.getMaskColor());
        this.setContentView(R.layout.nf_news_flow_activity);
        View container = findViewById(R.id.container);
        backgroundMask = findViewById(R.id.background_mask);
        newsFlowView = findViewById(R.id.news_flow_view);

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaper = wallpaperManager.getDrawable();
        // The current wallpaper becomes the screen's background; onDestroy later asks
        // WallpaperManager to drop its loaded copy.
        container.setBackground(wallpaper);

        ActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.nf_news_title);

        actionBar.setTitleColor(R.color.white);
        actionBar.setBackIconColor(R.color.white);

        // Inflated without a parent and attached further down to the action bar's actionContainer.
        View header = LayoutInflater.from(this).inflate(R.layout.nf_layout_header_actions, null, false);
        header.findViewById(R.id.btn_lan).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // languagePopup is assigned later in onCreate, but a click can only arrive after
                // onCreate returns, so it is set by then.
                NewsFlowActivity.this.languagePopup.show(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        header.findViewById(R.id.btn_add_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Each tap builds a new dialog and keeps it in widgetDialog; the negative button
                // clears that field, the positive one leaves it.
                NewsFlowActivity.this.widgetDialog = new CommonDialog.Builder(NewsFlowActivity.this)
                        .setDimAmount2(0.2f)
                        .setTitle(R.string.nf_news_widget_create_tip)
                        .setContentRes(R.string.nf_tip_create_widget)
                        .setPositiveButton(R.string.nf_add, new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ShortcutManager shortcutManager = (ShortcutManager) NewsFlowActivity.this.getSystemService(Context.SHORTCUT_SERVICE);
                                    // If pinning is unsupported or the service is missing, nothing
                                    // happens and no message is shown.
                                    if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                                        // A fixed id, so repeated requests refer to the same
                                        // shortcut.
                                        String shortcutId = "nf_shortcut";
                                        Intent launchIntent = new Intent(NewsFlowActivity.this, NewsFlowActivity.class);
                                        // ShortcutInfo requires its intent to carry an action,
                                        // hence ACTION_VIEW.
                                        launchIntent.setAction(Intent.ACTION_VIEW);
                                        launchIntent.putExtra("key_news_from", 1);
                                        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(NewsFlowActivity.this, shortcutId);
                                        ShortcutInfo.Builder iconBuilder = builder.setIcon(Icon.createWithResource(NewsFlowActivity.this, R.drawable.ic_poco_news_yellow));
                                        String label = NewsFlowActivity.this.getResources().getString(R.string.nf_news_title);
                                        iconBuilder = iconBuilder.setShortLabel(label);
                                        iconBuilder = iconBuilder.setIntent(launchIntent);
                                        ShortcutInfo shortcutInfo = iconBuilder.build();
                                        // The system sends this broadcast to
                                        // NewsFlowShortcutReceiver once the shortcut has been
                                        // pinned.
                                        Intent callbackIntent = new Intent(NewsFlowActivity.this, NewsFlowShortcutReceiver.class);
                                        // Request code 0 with the same callback intent each time,
                                        // so every request resolves to the same PendingIntent.
                                        PendingIntent callback = PendingIntent.getBroadcast(NewsFlowActivity.this, 0, callbackIntent, 134217728);
                                        shortcutManager.requestPinShortcut(shortcutInfo, callback.getIntentSender());
                                    }
                                } else {
                                    // Older path: the launcher install broadcast gives no reply,
                                    // so the success toast is shown right after sending, whatever
                                    // the launcher does with it.
                                    Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                                    String name = NewsFlowActivity.this.getResources().getString(R.string.nf_news_title);
                                    installIntent.putExtra("android.intent.extra.shortcut.NAME", name);
                                    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(NewsFlowActivity.this, R.drawable.ic_poco_news_yellow);
                                    installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
                                    Intent launchIntent = new Intent(NewsFlowActivity.this.getApplicationContext(), NewsFlowActivity.class);
                                    launchIntent.putExtra("key_news_from", 1);
                                    installIntent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
                                    NewsFlowActivity.this.sendBroadcast(installIntent);
                                    String successText = NewsFlowActivity.this.getResources().getString(R.string.nf_news_widget_add_success);
                                    Toast.makeText(NewsFlowActivity.this, successText, Toast.LENGTH_SHORT).show();
                                    // Only this older path clears LanguageCodes; the
                                    // pinned-shortcut path above does not.
                                    LanguageCodes.clear();
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        }).setNegativeButton(R.string.nf_no_thanks, new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                NewsFlowActivity.this.widgetDialog = null;
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        }).create();
                NewsFlowActivity.this.widgetDialog.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        actionBar.actionContainer.addView(header);

        // When opened from a shortcut (1) the back icon is hidden, though the back listener below
        // is still set.
        if (this.newsFrom == 1) {
            actionBar.backIcon.setVisibility(View.GONE);
        }
        actionBar.setOnBackPressListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                NewsFlowActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        this.languagePopup = new LanguagePop(this);
        // onItemSelected casts the chosen item to String, so the popup's items must be strings;
        // the value is stored under nf_language before loadData runs. onDismiss simply dismisses
        // the popup.
        languagePopup.listener = new PopMenu.OnItemSelectedListener() {
            @Override
            public void onDismiss() {
                NewsFlowActivity.this.languagePopup.dismiss();
            }

            @Override
            public void onItemSelected(PopMenu popMenu, int position, Object item) {
                NewsPrefs.putString("nf_language", (String) item);
                NewsFlowActivity.this.newsFlowView.presenter.loadData();
            }
        };

        View scrollTopView = this.findViewById(R.id.btn_scroll_top);
        // First load; the view's exposure counter and timestamp start fresh with it.
        newsFlowView.presenter.loadData();
        newsFlowView.exposureCount = 0;
        newsFlowView.timestamp = System.currentTimeMillis();
        newsFlowView.setRefreshView(scrollTopView);

        // Splits the mask colour into channels and rebuilds it, so the mask gets exactly
        // getMaskColor's ARGB value, alpha included.
        int color = this.getMaskColor();
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        backgroundMask.setBackgroundColor(Color.argb(alpha, red, green, blue));

        LanguageCodes.init();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the wallpaper copy that getDrawable loaded in onCreate.
        WallpaperManager.getInstance(this).forgetLoadedWallpaper();
    }

    /**
     * Network changes are ignored on this screen.
     */
    @Override
    public void onNetWorkChanged(boolean present) {

    }
}
