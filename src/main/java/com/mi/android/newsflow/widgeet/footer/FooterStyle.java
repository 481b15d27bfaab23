/*
 * Keeps a footer's load state and shows at most one of its loading, failure and end views to match
 * it. Subclasses supply the layout and the view ids; callers set state and then call applyState
 * with the footer's holder. An end view id of 0 means there is no end view, so setEndVisible skips
 * it.
 */
package com.mi.android.newsflow.widgeet.footer;

import com.mi.android.newsflow.widgeet.adapter.BaseViewHolder;

/**
 * ---------------------------------------------------------------------------- \n
 * 底部控件显示  \n
 * ---------------------------------------------------------------------------- \n
 */
public abstract class FooterStyle {
    /**
     * 1 normal, 2 loading, 3 failed, 4 ended; any other value makes applyState leave every view as
     * it was.
     */
    public int state = 1;
    public boolean emptyVisible = false;

    private void setLoadingVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(),visible);
    }
    private void setFailVisible(BaseViewHolder holder, boolean visible) {
       holder.setVisible(getFailViewId(),visible);
    }

    private void setEndVisible(BaseViewHolder holder, boolean visible) {
        int id = getEndViewId();
        if(id != 0) {
            holder.setVisible(id,visible);
        }
    }
    public void applyState( BaseViewHolder holder) {
        switch (state) {
            // normal
            case 1:
                setLoadingVisible(holder, false);
                setFailVisible(holder, false);
                setEndVisible(holder, false);
                break;

            // loading
            case 2:
                setLoadingVisible(holder, true);
                setFailVisible(holder, false);
                setEndVisible(holder, false);
                break;

            // load failed
            case 3:
                setLoadingVisible(holder, false);
                setFailVisible(holder, true);
                setEndVisible(holder, false);
                break;

            // load ended
            case 4:
                setLoadingVisible(holder, false);
                setFailVisible(holder, false);
                setEndVisible(holder, true);
                break;
            default:
                break;
        }
    }

    /**
     * With no end view (id 0) the empty state may always show; otherwise it follows emptyVisible,
     * which starts false.
     */
    public final boolean canShowEmpty() {
        int id = getEndViewId();
        if(id == 0){
            return true;
        }
        return emptyVisible;
    }

    abstract public int getLayoutId();
    abstract protected int getLoadingViewId();
    abstract protected int getFailViewId();
    /**
     * 没有没有 底部end控件，返回0
     */
    abstract protected int getEndViewId();
}
