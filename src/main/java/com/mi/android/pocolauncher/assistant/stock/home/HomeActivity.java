/*
 * Builds the stock settings screen around the stock list container, plus two settings rows and a
 * footer. Each settings row opens a list dialog, stores the chosen value as a preference and sends
 * an event code to the stock repository. The footer opens the external stocks app, or its store
 * listing when that app is not installed. Both settings rows share one dialog field, so opening
 * either one dismisses and replaces whatever dialog is showing. The stored context is the
 * application context from onCreate and is cleared in onDestroy.
 */
package com.mi.android.pocolauncher.assistant.stock.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.activity.StockBaseActivity;
import com.mi.android.pocolauncher.assistant.stock.api.StockPreferences;
import com.mi.android.pocolauncher.assistant.stock.api.StockRepository;
import com.mi.android.pocolauncher.assistant.stock.api.StockRequest;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;
import com.widget.ListDialogs;

public class HomeActivity extends StockBaseActivity implements View.OnClickListener{
    /**
     * Its adapter is refreshed directly after a title schema change, because that setting only
     * changes how rows are drawn.
     */
    private StockListLayoutContainer listLayout;
    private StockRequest subscription;
    private View colorSchemaView;
    private TextView colorSchemaDes;
    private View titleSchemaView;
    private TextView titleSchemaDes;
    private LinearLayout footerView;
    /**
     * Application context set in onCreate and set to null in onDestroy; both footer launch paths
     * check it for null before use.
     */
    private Context context;
    /**
     * The single dialog shared by both settings rows. Each new open replaces it, and dismissDialog
     * closes whichever one is current.
     */
    private CommonDialog dialog;
    private CustomActionBar actionBar;
    /**
     * Package name the footer checks, launches, and puts into the store URI.
     */
    private final String stocksPackage = "org.dayup.stocks";
    @Override
    public int getLayoutId() {
        return R.layout.ms_stock_home_activity;
    }
    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.ms_secondary_item_background);
    }
    /**
     * Only the footer id is handled here, but every click that reaches this method is still
     * tracked.
     */
    @Override

    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.stock_home_footer) {
            // Opens the store page when the stocks app is missing, otherwise launches it
            if (!AppUtil.isPackageInstalled(context, stocksPackage)) {
                Context context = this.context;
                String packageName = stocksPackage;
                if (context != null && !TextUtils.isEmpty(packageName)) {
                    try {
                        String url = String.format("market://details?id=%s&ref=personalassistant&back=true", packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The intent is pinned to the store client only when that client is
                        // installed; otherwise any app that handles the market URI may resolve it.
                        if (AppUtil.isPackageInstalled(context, "com.android.vending")) {
                            intent.setPackage("com.android.vending");
                        }
                        // Any failure to start is logged and swallowed, so the user gets no
                        // feedback.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.error("StockUtils", "start activity failed", e);
                    }
                }
            } else {
                Context context = this.context;
                String packageName = stocksPackage;
                if (!TextUtils.isEmpty(packageName) && context != null) {
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        // getLaunchIntentForPackage returns null when the package has no
                        // launchable activity, and that case shows the same toast as a failed
                        // start.
                        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                        if (intent != null) {
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "no found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "no found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * action bar
     */
    @SensorsDataInstrumented
    private void closeOnBackPress(View view) {
        // finish closes the screen before the click is tracked.
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this activity, so the field does not hold onto the
        // activity itself.
        context = getApplicationContext();
        listLayout = (StockListLayoutContainer) findViewById(R.id.list_layout);
        // setup needs the container's inflated children, so it must run after setContentView
        // (presumably called in the base onCreate) and before any list refresh.
        listLayout.setup();

        colorSchemaView = findViewById(R.id.color_schema);
        colorSchemaDes = (TextView) findViewById(R.id.color_schema_des);
        colorSchemaView.setOnClickListener(colorSchemaClickListener);
        // The colour value is read through StockPreferences, while the title value below is read
        // straight from PrefsUtil with a default of 0.
        setColorSchemaDescription(StockPreferences.getColorSchema(context));

        titleSchemaView = findViewById(R.id.title_schema);
        titleSchemaDes = (TextView) findViewById(R.id.title_schema_des);
        titleSchemaView.setOnClickListener(titleSchemaClickListener);
        setTitleSchemaDescription(PrefsUtil.getInt("stock_title_schema", 0));
        footerView= (LinearLayout) findViewById(R.id.stock_home_footer);
        footerView.setOnClickListener(this);

        actionBar= (CustomActionBar)findViewById(R.id.action_bar);
        actionBar.setTitle(getResources().getString(R.string.ms_stock_title));
        actionBar.setSearchVisible(false);
        actionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        // The action bar's back control finishes the activity through closeOnBackPress.
        actionBar.setOnBackPressListener((view)->closeOnBackPress(view));
    }

    @Override
    public void onDestroy() {
        // The field is only cleared here; nothing is disposed.
        if (subscription != null) {
            subscription = null;
        }
        // Any open dialog is dismissed before the context is cleared and the activity is
        // destroyed.
        dismissDialog();
        context = null;
        super.onDestroy();
    }


    private void setColorSchemaDescription(int schema) {
        // A value of 1 selects ms_red_grow_blue_dowm, and any other value, including 0, selects
        // ms_red_dowm_blue_grow.
        colorSchemaDes.setText(schema == 1 ? R.string.ms_red_grow_blue_dowm : R.string.ms_red_dowm_blue_grow);
    }

    private void setTitleSchemaDescription(int schema) {
        // A value of 0 selects ms_title_schema_title, and any other value selects
        // ms_title_schema_code.
        titleSchemaDes.setText(schema == 0 ? R.string.ms_title_schema_title : R.string.ms_title_schema_code);
    }

    private void dismissDialog() {
        // The dialog reference is kept after dismissal; the next open overwrites it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    private View.OnClickListener titleSchemaClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        private void onTitleSchemaSelected(DialogInterface dialog, int which) {
            // The list index maps to the stored value: 0 stays 0, and any other index becomes 1,
            // so which=2 would also store 1.
            int infoSchema = which == 0 ? 0 : 1;
            setTitleSchemaDescription(infoSchema);
            PrefsUtil.putInt("stock_title_schema", infoSchema);
            // getView reads the preference again for every row, so notifying the adapter redraws
            // rows with name and symbol in the new order. The adapter is null until setup has run.
            if (listLayout.adapter != null) {
                listLayout.adapter.notifyDataSetChanged();
            }
            dismissDialog();
            // Repository listeners receive event code 5. The list container reloads only on codes
            // 1 and 2, so this does not reload the list.
            StockRepository.getInstance(context).notifyEvent(5);
            SensorsDataAutoTrackHelper.trackDialog(dialog,which);
        }

        @Override
        @SensorsDataInstrumented
        public final void onClick(View v) {
            // Any dialog already showing is closed before the shared field is replaced.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The lambda parameter named dialog is the clicked DialogInterface, not the field; the
            // list items come from the ms_stock_title_schema array.
            dialog = ListDialogs.create(HomeActivity.this, R.array.ms_stock_title_schema, (dialog, which) -> onTitleSchemaSelected(dialog, which));
            dialog.show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener colorSchemaClickListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        private void onColorSchemaSelected(DialogInterface dialog, int which) {
            int colorSchema = which == 0 ? 0 : 1;
            setColorSchemaDescription(colorSchema);
            // Written under the key stock_color_schema; at startup the value is read back through
            // StockPreferences.getColorSchema.
            PrefsUtil.putInt("stock_color_schema", colorSchema);
            dismissDialog();
            // Repository listeners receive event code 4, which the list container does not react
            // to.
            StockRepository.getInstance(context).notifyEvent(4);
            SensorsDataAutoTrackHelper.trackDialog(dialog,which);
        }


        @Override
        @SensorsDataInstrumented
        public final void onClick(View v) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = ListDialogs.create(HomeActivity.this, R.array.ms_stock_color_schema, (dialog, which) -> onColorSchemaSelected(dialog, which));
            dialog.show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
