/*
 * Wraps a news card view in the assistant card frame, and its only work is to mark that inner view
 * as requested, once from loadData and again when the card exits. loadData queues the mark through
 * the main-thread dispatcher and returns the base class result unchanged. The inner view is looked
 * up in onFinishInflate, so inflation must finish before loadData or onExit run.
 */
package com.mi.android.pocolauncher.assistant.cards.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.newsflow.view.NewsCardView;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.manager.ThreadDispatcher;
import com.mi.android.pocolauncher.assistant.view.BaseView;

public class NewsCard extends BaseView  {

    /**
     * Found by id in onFinishInflate and null until then; both marking paths call it directly.
     */
    private NewsCardView cardView;

    public NewsCard(Context context) {
        this(context, null);
    }

    public NewsCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reached only through the dispatcher from loadData, so it runs on the main thread.
     */
    private void loadDataInBackground(){
        cardView.markRequested();
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final void onExit() {
        super.onExit();
        cardView.markRequested();
    }

    @Override
    public final Object loadData(){
        // The marking is queued on the main thread, so loadData returns the base result without
        // waiting for it. (A View.post from this background thread is lost when it meets the card's
        // attaching.)
        ThreadDispatcher.Instance.runOnMainThread(this::loadDataInBackground);
        return super.loadData();
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public final boolean isExpandedByDefault() {
        // The news card always starts collapsed.
        return false;
    }

    @Override
    public final void onBind() {
        super.onBind();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        cardView = findViewById(R.id.news_card);
    }

}
