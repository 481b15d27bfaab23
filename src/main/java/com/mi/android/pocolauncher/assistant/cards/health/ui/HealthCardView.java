/*
 * Shows a launcher-assistant card with today's step figures or, when there are none, a setup or
 * install prompt. loadData starts the flow: without the health package it goes straight to
 * onUnavailable; otherwise this view registers as the StepInfoLoader listener and starts a load.
 * The loader callbacks store results in volatile fields and post refreshView to the UI thread,
 * which picks one of three layouts. The cleared flag is set by onClear and reset by loadData, and
 * while it is set most callbacks are ignored. initViews needs the stubs that onFinishInflate finds
 * and inflates, so it has to run after inflation.
 */
package com.mi.android.pocolauncher.assistant.cards.health.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.health.model.StepInfo;
import com.mi.android.pocolauncher.assistant.cards.health.model.StepInfoLoader;
import com.mi.android.pocolauncher.assistant.cards.health.util.StepsUtil;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.concurrent.TimeUnit;

public class HealthCardView extends BaseView implements View.OnClickListener,
        StepInfoLoader.StepInfoCallback{
    private static final String TAG = "HealthCardView";
    /**
     * Written by onSetupUri and onUnavailable, and read by onClick for the setup button; volatile
     * so writes made in loader callbacks are seen by UI-thread readers.
     */
    private volatile String setupUrl;
    private volatile boolean dataAvailable;
    /**
     * True from onClear until the next loadData; while true, onStepInfo, onSetupUri and onHasData
     * return without touching state.
     */
    private volatile boolean cleared;
    private Context context;
    private StepInfo stepInfo;
    private RelativeLayout securityPrivacyView;
    private LinearLayout stepsView;
    private TextView setupText;
    private TextView installSetupText;
    private TextView setupButton;
    private TextView stepsText;
    private TextView goalText;
    private TextView stepsStatusText;
    private TextView timeText;
    private TextView distanceText;
    private TextView energyText;
    private ViewStub securityPrivacyStub;
    private ViewStub stepsLayoutStub;
    /**
     * Copied from the step data in refreshView and launched when the steps view is clicked; stays
     * empty until step data has been shown once.
     */
    private String actionUri;

    public HealthCardView(Context context) {
        this(context, null);
    }

    public HealthCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scales by 100, rounds, and scales back, e.g. 1.23456 becomes 123.456, then 123, then 1.23;
     * callers then cast to int, which truncates the remaining fraction.
     */
    private static float roundToTwoDecimals(float value) {
        return (float) (Math.round(value * 100.0D) / 100.0D);
    }

    private static void recordClick(String event) {
        "recordCardItemClick: ".concat(String.valueOf(event));
    }

    /**
     * True only when the device region is supported and the step sensor and feature flag are
     * present; it decides whether the install prompt, rather than the setup prompt, is offered.
     */
    private boolean loadDataInBackground() {
        return StepsUtil.isHealthRegionSupported() &&
               StepsUtil.isStepsSensorAvailable(this.context);
    }

    private boolean isHealthAppInstalled() {
        return StepsUtil.isPackageInstalled(this.context, "com.mi.health");
    }

    /**
     * Created eagerly; loadData recreates it if it has been set to null.
     */
    private StepInfoLoader stepsLoader = new StepInfoLoader();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                loadAsync();
            }
        }
    };


    /**
     * Uses View.post so that refreshView runs on the UI thread whichever thread delivered the
     * loader callback.
     */
    private void scheduleRefresh() {
        post(new Runnable()
        {
            public final void run() {
                refreshView();
            }
        });
    }

    /**
     * Chooses among three states: steps when the app is installed, dataAvailable is set and
     * stepInfo is non-null; otherwise the install prompt when the app is missing but region and
     * sensor are supported; otherwise the setup prompt.
     */
    private void refreshView() {
        if (isHealthAppInstalled() && dataAvailable && stepInfo != null) {
            // The stubs were inflated in onFinishInflate, so setVisibility on them is forwarded to
            // the layouts they inflated.
            this.securityPrivacyStub.setVisibility(View.GONE);
            stepsLayoutStub.setVisibility(View.VISIBLE);


            this.stepsText.setText(String.valueOf(stepInfo.steps));
            this.goalText.setText(String.valueOf(stepInfo.goal));
            this.stepsStatusText.setText(String.valueOf(stepInfo.summary));
            TextView timeTextView = this.timeText;
            int duration = this.stepInfo.duration;
            // Duration is in milliseconds. For example, 3,725,000 ms gives 1 hour, 62 − 60 = 2
            // minutes and 3725 − 62·60 = 5 seconds, shown as "01 h 02 m 05 s".
            long hours = TimeUnit.MILLISECONDS.toHours(duration);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
            // Leading zero units are dropped: 125,000 ms shows as "02 m 05 s" and 9,000 ms shows
            // as "09 s".
            if(hours > 0){
                timeTextView.setText(String.format("%02d h %02d m %02d s", hours, minutes, seconds));
            }else if(minutes > 0){
                timeTextView.setText(String.format("%02d m %02d s", minutes, seconds));
            } else {
                timeTextView.setText(String.format("%02d s", seconds));
            }


            TextView textView = this.distanceText;
            float distance = stepInfo.distance;
            // Values under 1 are treated as a fraction of a kilometre and shown in metres: 0.4567
            // becomes 456.7, which displays as "456 m". A value of 2.789 rounds to 2.79 and
            // displays as "2 km".
            if (distance < 1.0F) {
                distance = 1000.0F * distance;
                String str = (int) roundToTwoDecimals(distance) + " m";
                textView.setText(str);
            }
            else {
                distance = roundToTwoDecimals(distance);
                textView.setText((int)distance + " km");
            }

            // Rounded and then truncated, so 123.456 displays as "123 kcal".
            int energy = (int)roundToTwoDecimals(stepInfo.energy);
            energyText.setText(energy + " kcal");

            this.actionUri = this.stepInfo.actionUri;
            recordClick("health_card_load");
            return;
        }

        stepsLayoutStub.setVisibility(View.GONE);
        this.securityPrivacyStub.setVisibility(View.VISIBLE);

        // Same condition that onClick checks before opening the market page, so enabling the panel
        // here is what makes that click path usable.
        if (!isHealthAppInstalled() && loadDataInBackground()) {
            this.installSetupText.setVisibility(View.VISIBLE);
            this.setupText.setVisibility(View.GONE);
            this.setupButton.setVisibility(View.GONE);
            this.securityPrivacyView.setEnabled(true);
            recordClick("health_card_load_install");
            return;
        }
        // Setup prompt: the panel is disabled, and the button only does something once onSetupUri
        // has supplied a non-empty setupUrl.
        this.installSetupText.setVisibility(View.GONE);
        this.setupText.setVisibility(View.VISIBLE);
        this.setupButton.setVisibility(View.VISIBLE);
        this.setupButton.setText(R.string.ms_health_card_setup_btn_text);
        this.securityPrivacyView.setEnabled(false);
        recordClick("health_card_load_setup");
    }

    @Override
    public final void onStepInfo(StepInfo info) {
        if (this.cleared) {
            return;
        }
        this.stepInfo = info;
        // A null info marks data as unavailable, so the scheduled refresh falls through to one of
        // the prompts.
        this.dataAvailable = (info != null);
        scheduleRefresh();
    }

    @Override
    public final void onSetupUri(String uri) {
        if (this.cleared) {
            return;
        }
        // Clears the step data so the refresh shows the setup prompt, and keeps the URI for the
        // setup button.
        this.stepInfo = null;
        this.setupUrl = uri;
        this.dataAvailable = false;
        scheduleRefresh();
    }

    @Override
    public final void onHasData(boolean hasData) {
        if (this.cleared) {
            return;
        }
        // Only updates the flag and schedules no refresh; the value takes effect at the next
        // refreshView.
        this.dataAvailable = hasData;
    }

    @Override
    public final void onUnavailable() {
        // Does not check cleared, so onClear can call it to reset every field and post a final
        // refresh before it sets cleared.
        this.dataAvailable = false;
        this.stepInfo = null;
        this.setupUrl = null;
        scheduleRefresh();
    }

    /**
     * Looks up the children that the inflated stubs added. If no data has arrived yet, it applies
     * the same install-or-setup choice as refreshView's fallback branch.
     */
    @Override
    public final void initViews() {
        super.initViews();
        Log.d(TAG, "initView: ");
        this.securityPrivacyView = ((RelativeLayout) findViewById(R.id.security_privacy_show));
        this.installSetupText = ((TextView) findViewById(R.id.setup_text_for_install));
        this.setupText = ((TextView) findViewById(R.id.setup_text));
        this.setupButton = ((TextView) findViewById(R.id.health_setup_button));
        this.setupButton.setOnClickListener(this);
        this.securityPrivacyView.setOnClickListener(this);
        this.stepsView = ((LinearLayout) findViewById(R.id.health_steps_view));
        this.stepsView.setOnClickListener(this);
        this.stepsText = ((TextView) findViewById(R.id.steps_text_value));
        this.goalText = ((TextView) findViewById(R.id.goal_text_value));
        this.stepsStatusText = ((TextView) findViewById(R.id.steps_status_value));
        this.timeText = ((TextView) findViewById(R.id.time_value));
        this.distanceText = ((TextView) findViewById(R.id.distance_value));
        this.energyText = ((TextView) findViewById(R.id.energy_value));
        if (!this.dataAvailable) {
            this.stepsLayoutStub.setVisibility(View.GONE);
            this.securityPrivacyStub.setVisibility(View.VISIBLE);
            // The setup prompt is shown when the app is installed or when region or sensor support
            // is missing; only the remaining case gets the install prompt.
            if ((isHealthAppInstalled()) || (!loadDataInBackground())) {
                this.installSetupText.setVisibility(View.GONE);
                this.setupText.setVisibility(View.VISIBLE);
                this.setupButton.setVisibility(View.VISIBLE);
                this.setupButton.setText(R.string.ms_health_card_setup_btn_text);
                this.securityPrivacyView.setEnabled(false);
                recordClick("health_card_load_setup");
                return;
            }
            this.installSetupText.setVisibility(View.VISIBLE);
            this.setupText.setVisibility(View.GONE);
            this.setupButton.setVisibility(View.GONE);
            this.securityPrivacyView.setEnabled(true);
            recordClick("health_card_load_install");
        }
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final void onExit() {
        super.onExit();
        // Requests a load straight away, with no delay, unlike onRefresh.
        this.handler.sendMessage(this.handler.obtainMessage(1));
    }

    @Override
    public final Object loadData() {
        // Resets cleared before loading so that callbacks from this load are accepted again.
        this.cleared = false;
        if (!isHealthAppInstalled()) {
            onUnavailable();
        } else {
            if (this.stepsLoader == null) {
                this.stepsLoader = new StepInfoLoader();
            }
            // The listener is set again on every load, and the loader receives the application
            // context rather than this view's context; the method always returns null.
            this.stepsLoader.listener = this;
            this.stepsLoader.load(getContext().getApplicationContext());
        }
        return null;
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public final boolean isExpandedByDefault() {
        return false;
    }

    @Override
    public final void onRefresh() {
        super.onRefresh();
        // Removing the pending message before sending a new one 50 ms later collapses repeated
        // refresh calls within that window into one loadAsync.
        this.handler.removeMessages(1);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(1), 50L);
    }

    @Override
    public final void onBind() {
        super.onBind();
    }

    @Override
    public final void onClear() {
        super.onClear();
        // The order matters: onUnavailable runs while cleared is still false, then later callbacks
        // are blocked and any pending load message is dropped.
        onUnavailable();
        this.cleared = true;
        this.handler.removeMessages(1);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if(view != null) {
            new StringBuilder("onClick: ").append(this.setupUrl);

            // Each branch needs its own view id and a non-empty URI; the install branch repeats
            // refreshView's condition so a stale enabled panel cannot open the market page.
            if ((view.getId() == R.id.health_setup_button) && (!TextUtils.isEmpty(this.setupUrl))) {
                StepsUtil.startIntentUri(this.context, this.setupUrl);
                recordClick("health_card_click_setup");
            }else if ((view.getId() == R.id.health_steps_view) && (!TextUtils.isEmpty(this.actionUri))) {
                StepsUtil.startIntentUri(this.context, this.actionUri);
                recordClick("health_card_click");
            }else if (view.getId() == R.id.security_privacy_show &&
                    !isHealthAppInstalled() && loadDataInBackground()) {
                StepsUtil.openMarketUrl(this.context, "mimarket://details/detailmini?id=com.mi.health");
                recordClick("health_card_click_install");
            }
        }
        // Runs for every click, including a null view and clicks that matched no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        context = getContext();
        this.securityPrivacyStub = ((ViewStub)findViewById(R.id.health_security_privacy_view));
        this.stepsLayoutStub = ((ViewStub)findViewById(R.id.health_steps_layout));
        // Both stubs are inflated at once so that initViews can find every child view; after this,
        // visibility is switched through the stubs.
        this.securityPrivacyStub.inflate();
        this.stepsLayoutStub.inflate();
    }
}
