/*
 * Concrete footer for a load-more row built on the nf_news_flow_load_more layout. applyState first
 * lets the base class toggle the loading, failure and end views, then sets the label texts and
 * colours and installs a click handler on the failure view. A click there goes to retryListener,
 * if set, and is then reported to the analytics auto-track helper.
 */
package com.mi.android.newsflow.widgeet.footer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.widgeet.adapter.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * ---------------------------------------------------------------------------- \n
 * 底部控件 \n
 * ---------------------------------------------------------------------------- \n
 */
public final class LoadMoreFooter extends FooterStyle{
    /** 加载失败  布局监听*/
    public View.OnClickListener retryListener;
    /**
     * Chooses nf_white_30alpha over plain white for the loading and end-tip text colours.
     */
    private boolean darkTheme = false;
    private Context context;
    public LoadMoreFooter(Context context){
        this.context = context;
    }


    /**
     * Turns a colour resource id into an ARGB value through the stored context, since the holder's
     * setTextColor takes a resolved colour.
     */
    private int resolveColor(int colorResfId) {
        return ContextCompat.getColor(context,colorResfId);
    }

    private void setText(BaseViewHolder holder, int viewId, int stringResId) {
        holder.setText(viewId,context.getResources().getString(stringResId));
    }

    private void setTextColor(BaseViewHolder holder, int viewId, int colorResfId) {
        holder.setTextColor(viewId, resolveColor(colorResfId));
    }

    @Override
    public final void applyState(BaseViewHolder holder) {
        super.applyState(holder);

        int color;
        if(darkTheme){
            color = R.color.nf_white_30alpha;
        }else{
            color = R.color.white;
        }
        setTextColor(holder, R.id.loading_text,color);


        // The retry prompt stays black whichever theme is chosen.
        setTextColor(holder, R.id.tv_prompt, R.color.black);

        setTextColor(holder, R.id.tv_load_more_end_tip,color);

        setText(holder,R.id.loading_text, R.string.nf_news_loading);
        setText(holder,R.id.tv_prompt, R.string.nf_load_more_retry);
        setText(holder,R.id.tv_load_more_end_tip, R.string.nf_no_more_contents);

        // Each applyState call installs a fresh listener that replaces the previous one, so
        // rebinding does not stack handlers; retryListener is read at click time, so it may be set
        // after binding.
        holder.getView(R.id.load_more_load_fail_view).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(retryListener != null){
                    retryListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    @Override
    public final int getLayoutId() {
        return R.layout.nf_news_flow_load_more;
    }

    @Override
    protected final int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected final int getFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected final int getEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
