/*
 * Fills the place of missing card content with either a loading spinner or an error message and a
 * try-again button. Owning views toggle the package-visible loadingView and errorView and set
 * errorText themselves. This class only wires the button to a RefreshListener.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mi.android.newsflow.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewsEmptyView extends FrameLayout {
    View loadingView;
    View errorView;
    TextView errorText;
    private RefreshListener refreshListener;
    private ProgressBar loadingProgress;
    private View tryAgainButton;

    public NewsEmptyView(Context context) {
        this(context, null);
    }

    public NewsEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.nf_layout_empty_view, this, true);
        errorView = findViewById(R.id.view_error);
        loadingView = findViewById(R.id.view_loading);
        tryAgainButton = findViewById(R.id.btn_try_again);
        loadingProgress = findViewById(R.id.loading_progress);
        // Tints the indeterminate spinner by multiplying it with the nf_black_60alpha color from
        // resources.
        loadingProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.nf_black_60alpha), PorterDuff.Mode.MULTIPLY);
        errorText = findViewById(R.id.txt_error);
        tryAgainButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Before a listener is set, a tap is only reported to the analytics helper.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Package-private, so only classes in this package can implement it; called on each try-again
     * tap.
     */
    interface RefreshListener {
        void onRefresh();
    }
}
