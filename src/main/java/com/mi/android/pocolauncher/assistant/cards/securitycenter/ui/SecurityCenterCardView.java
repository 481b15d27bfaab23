/*
 * Card that picks one security issue, shows it, and sends a tap to the matching system screen.
 * loadData builds a bitmask from the SecurityStatus helpers, may rotate to another issue, then
 * stores a single state code in the shared SecurityStatus and in "sc_state". onDataLoaded inflates
 * the card layout once, and updateContent fills the icon and texts and sets a click listener from
 * that stored state. loadData reads securityStatus without a null check, so initViews must have
 * run first. Each tap saves a new scan time, which restarts the two-day rotation window.
 */
package com.mi.android.pocolauncher.assistant.cards.securitycenter.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.securitycenter.data.SecurityStatus;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.ClickReporter;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.concurrent.TimeUnit;

public class SecurityCenterCardView extends BaseView {

    private ViewStub mainViewStub = null;
    private LinearLayout cardContainer = null;
    private ImageView iconView = null;
    private TextView iconTitleView = null;
    private TextView titleView = null;
    private TextView messageView = null;
    private TextView buttonView = null;
    private SecurityStatus securityStatus = null;
    private Context context = null;

    public SecurityCenterCardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SecurityCenterCardView(final Context context) {
        this(context,null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * Bit 1 means score below 75, 2 means garbage above the threshold, and 4 means a virus. Take
     * score 60 and garbage 150, so stateIndex is 3. With lastState 2, status.state 2 and two days
     * passed, (3&2)==2 sets showNext. nextState is then (2-1)&3 = 1, so the card moves from
     * garbage to optimize. With no saved state the default 255 never passes the mask check.
     */
    @Override
    public final Object loadData() {
        final SecurityStatus status = this.securityStatus;
        final Context appContext = status.context;
        // bits: 1 low optimization score, 2 garbage, 4 virus
        int stateIndex = 0;
        if (SecurityStatus.getOptimizationScore(appContext) < 75) {
            stateIndex |= 1;
        }
        if (SecurityStatus.getGarbageSize(appContext) > SecurityStatus.GARBAGE_THRESHOLD) {
            stateIndex |= 2;
        }
        if (SecurityStatus.hasVirus(appContext)) {
            stateIndex |= 4;
        }
        // status.state is only in memory, so the last state is read from preferences.
        int lastState = PrefsUtil.getInt("sc_state", 255);
        long lastScanTime = PrefsUtil.getLong("sc_time", 0L);
        boolean showNext = System.currentTimeMillis() - lastScanTime >= TimeUnit.DAYS.toMillis(2)
                && lastState != 0 && (stateIndex & lastState) == lastState;
        new StringBuilder("updateState before stateIndex = ").append(stateIndex).append(" shouleShowNext = ").append(showNext);
        if (showNext) {
            // When only one issue is present, rotation falls back to the default card (0).
            if (stateIndex != 4 && stateIndex != 1 && stateIndex != 2) {
                // status.state - 1 masks out the shown issue and every higher one: 4 keeps bits 1
                // and 2, and 2 keeps bit 1. State 1 wraps to all current bits, and state 0 gives
                // -1, which keeps all bits. A result of 0 leaves stateIndex unchanged.
                int nextState = (status.state - 1 == 0 ? stateIndex : status.state - 1) & stateIndex;
                if (nextState != 0) {
                    stateIndex = nextState;
                }
            } else {
                stateIndex = 0;
            }
        }
        // The highest bit wins, so 3 maps to 2 and 6 or 7 map to 4.
        if (stateIndex >= 4) {
            status.state = 4;
        } else if (stateIndex >= 2) {
            status.state = 2;
        } else if (stateIndex == 1) {
            status.state = 1;
        } else {
            status.state = 0;
        }
        // Saved so that the next loadData can compare it against the new mask.
        PrefsUtil.putInt("sc_state", status.state);
        return (long) status.state;
    }

    @Override
    public final void initViews() {
        super.initViews();
        securityStatus = SecurityStatus.getInstance(getContext());
        context = getContext();
    }

    /**
     * Ignores the data argument; the content comes from securityStatus.state, which loadData set.
     */
    @Override
    public final void onDataLoaded(Object data) {
        super.onDataLoaded(data);
        loadDataInBackground();
    }

    /**
     * A ViewStub can be inflated only once, and the non-null mainViewStub keeps this block from
     * running again.
     */
    private void loadDataInBackground() {
        if (mainViewStub == null) {
            mainViewStub = findViewById(R.id.security_main_view);
            mainViewStub.inflate();
            cardContainer = findViewById(R.id.security_card_container);
            iconView = cardContainer.findViewById(R.id.icon);
            iconTitleView = cardContainer.findViewById(R.id.icon_title);
            titleView = cardContainer.findViewById(R.id.title);
            messageView = cardContainer.findViewById(R.id.message);
            buttonView = cardContainer.findViewById(R.id.button);
        }
        updateContent();
    }

    @Override
    public final void onEnter() {

    }

    @Override
    public final boolean isExpandedByDefault() {
        return false;
    }

    @Override
    public final void onExit() {
        super.onExit();
        onSettingAction();
    }

    /**
     * Returns 0 before initViews has created securityStatus.
     */
    public int getState() {
        if (securityStatus == null) {
            return 0;
        }
        return securityStatus.state;
    }

    /**
     * If the views do not exist yet, loadDataInBackground inflates them and calls this method
     * again. This outer call then runs its own pass too.
     */
    private void updateContent() {
        if (securityStatus == null) {
            securityStatus = SecurityStatus.getInstance(context);
        }
        if (cardContainer == null) {
            loadDataInBackground();
        }
        if (securityStatus != null && cardContainer != null) {
            cardContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(final View v) {
                    // The state is read at tap time, so the tap follows the latest loadData, not
                    // the state at binding time.
                    final SecurityStatus securityStatus = SecurityCenterCardView.this.securityStatus;
                    final Context context = SecurityCenterCardView.this.getContext();
                    final int state = SecurityCenterCardView.this.securityStatus.state;
                    // Saved before any launch, so the two-day window restarts even if the launch
                    // fails; exceptions below are swallowed.
                    SecurityStatus.saveScanTime();
                    try {
                        // State 1 opens the security scan activity with the auto-optimize extra
                        // and reports 1.
                        if (state == 1) {
                            // do optimizate
                            if (context != null) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.securityscan.MainActivity"));
                                intent.putExtra("extra_auto_optimize",true);
                                intent.putExtra("enter_homepage_way","poco_vault");
                                AppUtil.startActivityNewTask(context, intent);
                            }
                            ClickReporter.reportSecurityClick(1);
                        } else if (state == 2) {
                            // do clean grabage
                            SecurityStatus.openCleaner(context);
                            ClickReporter.reportSecurityClick(2);
                        } else if (state == 0) {
                            // do clean grabage
                            SecurityStatus.openCleaner(context);
                            ClickReporter.reportSecurityClick(0);
                        } else if (state == 4) {
                            // do virusCheck
                            if (context != null) {
                                Intent intent = new Intent();
                                intent.setAction("miui.intent.action.ANTI_VIRUS");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("enter_homepage_way", "poco_vault");
                                AppUtil.startActivityNewTask(context, intent);
                            }
                            // The virus state reports 3, not its state code 4.
                            ClickReporter.reportSecurityClick(3);
                        }
                    } catch (Exception e) {
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            int state = securityStatus.state;
            switch (state) {
                case 1:
                    // do optimizate
                    iconView.setImageResource(R.drawable.ms_security_ico);
                    // The dimension is already in pixels, so it is passed with COMPLEX_UNIT_PX to
                    // avoid a second scaling.
                    iconTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.ms_security_center_icon_title_size));
                    // The score is read again here, so it can differ from the value that loadData
                    // used.
                    iconTitleView.setText(String.valueOf(SecurityStatus.getOptimizationScore(getContext())));
                    iconTitleView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.ms_optimization);
                    messageView.setText(getContext().getString(R.string.ms_current_optimization_value));
                    buttonView.setText(R.string.ms_optimizate_now);
                    break;
                case 2:
                    // do clean grabage
                    iconView.setImageResource(R.drawable.ms_ic_security_garbage);
                    iconTitleView.setVisibility(View.GONE);
                    new StringBuilder("updateContent: ").append(getResources().getDimensionPixelOffset(R.dimen.ms_security_center_icon_title_size2));
                    iconTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.ms_security_center_icon_title_size2));
                    titleView.setText(R.string.ms_clean_grabage);
                    String size = SecurityStatus.getGarbageSizeText(getContext());
                    String message = String.format(getResources().getString(R.string.ms_message_garbage), size);
                    // If the formatted message does not contain the size text, start is -1 and the
                    // plain message is used without highlighting.
                    int start = message.indexOf(size);
                    int end = start + size.length();
                    if (start < 0 || end > message.length()) {
                        messageView.setText(message);
                    } else {
                        SpannableString spannable = new SpannableString(message);
                        TypefaceSpan TYPEFACE_SPAN = new TypefaceSpan("sans-serif-medium");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.ms_security_center_button_color));
                        // Bold-style medium typeface and the button color are applied only to the
                        // size part of the message.
                        spannable.setSpan(TYPEFACE_SPAN, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(colorSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        messageView.setText(spannable);
                    }
                    buttonView.setText(R.string.ms_clean_now);
                    break;
                case 4:
                    // do virusCheck
                    iconView.setImageResource(R.drawable.ms_ic_security_bingdu);
                    iconTitleView.setText("");
                    iconTitleView.setVisibility(View.GONE);
                    titleView.setText(R.string.ms_virus_scan);
                    messageView.setText(R.string.ms_phone_has_virus);
                    buttonView.setText(R.string.ms_virus_clean_now);
                    break;
                // Covers state 0 and any unexpected value with the default cleanup card.
                default:
                    iconView.setImageResource(R.drawable.ms_clean_junk);
                    iconTitleView.setVisibility(View.GONE);
                    titleView.setText(R.string.ms_clean_grabage);
                    messageView.setText(R.string.ms_phone_default_clean);
                    buttonView.setText(R.string.ms_clean_now);
                    break;
            }
        }
    }

}
