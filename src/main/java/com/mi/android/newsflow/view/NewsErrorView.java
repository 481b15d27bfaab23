/*
 * Full-area error view that can also show a progress bar. showError chooses a network or server
 * message from the error's type, makes the view and its message container visible, and hides the
 * progress bar. The caller supplies retry handling through setRefreshListener, which attaches the
 * listener directly to the retry button.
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
import com.mi.android.newsflow.exceptions.NetworkError;

public class NewsErrorView extends FrameLayout {
    private TextView messageText;
    private View retryButton;
    ProgressBar progressBar;
    View container;

    public NewsErrorView(Context context) {
        this(context, null);
    }

    public NewsErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.nf_news_flow_empty_view, this, true);
        findViewById(R.id.btn_retry);
        messageText = findViewById(R.id.txt_message);
        retryButton = findViewById(R.id.btn_retry);
        container = findViewById(R.id.container);
        progressBar = findViewById(R.id.progress_bar);
        // Same 60%-alpha black multiply tint as the empty view's spinner, so both progress
        // indicators match.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.nf_black_60alpha), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Makes the whole view visible as well, so it appears even if it was hidden.
     */
    public final void showError(Throwable error) {
        if (error instanceof NetworkError) {
            messageText.setText(R.string.nf_news_flow_detail_network_error);
        } else {
            messageText.setText(R.string.nf_news_flow_detail_server_error);
        }
        setVisibility(VISIBLE);
        container.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Replaces any previous listener on the retry button; passing null clears it.
     */
    public void setRefreshListener(OnClickListener refreshListener) {
        retryButton.setOnClickListener(refreshListener);
    }
}
