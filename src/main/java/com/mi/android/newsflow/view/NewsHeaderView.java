/*
 * Inflates the news header bar and routes its three buttons to a SwitchPresenter created by
 * setView. Refresh calls the presenter's callback onCancel. The language and option buttons first
 * dismiss any open popups, then show their own popup anchored to the tapped button. Until setView
 * runs the presenter is null, so each button only records the click for analytics.
 */
package com.mi.android.newsflow.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.presenter.SwitchContract;
import com.mi.android.newsflow.presenter.SwitchPresenter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewsHeaderView extends FrameLayout {
    View refreshButton;
    View langButton;
    private View optionButton;
    private SwitchPresenter presenter;
    /**
     * Only cancelled in this class; cancelAnimation does nothing while it is null or not running.
     */
    ObjectAnimator animator;
    private Context context;
    View actionBar;

    public NewsHeaderView(Context context) {
        this(context, null);
    }

    public NewsHeaderView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NewsHeaderView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Attached directly to this layout, so the findViewById calls below find the inflated
        // buttons.
        LayoutInflater.from(context).inflate(R.layout.nf_news_header_view, this, true);
        this.context = context;
        this.langButton = findViewById(R.id.btn_lan);
        this.refreshButton = findViewById(R.id.btn_refresh);
        this.actionBar = findViewById(R.id.news_action_bar);
        this.optionButton = findViewById(R.id.btn_option);

        findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                if (presenter != null) {
                    // The callback can be null, and then only the analytics click is recorded.
                    if (presenter.callback != null) {
                        presenter.callback.onCancel();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.btn_lan).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                if (presenter != null) {
                    // Popups are dismissed before showing the next one, so switching between
                    // language and option does not leave both open.
                    presenter.dismissPopups();
                    if (presenter.languagePop != null) {
                        presenter.languagePop.show(v);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.btn_option).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                if (presenter != null) {
                    presenter.dismissPopups();
                    if (presenter.openPop != null) {
                        presenter.openPop.show(v);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setView(SwitchContract.SwitchCallback callbacks) {
        // Each call builds a new presenter; the buttons use whichever instance was set last.
        presenter = new SwitchPresenter(getContext(), callbacks);
    }

    public final void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
