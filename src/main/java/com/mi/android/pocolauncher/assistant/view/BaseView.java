/*
 * Base card view that binds a tab's TabInfo, loads card data off the main thread and animates its
 * content expanding and collapsing. onTabSelected stores the info, builds the header views once,
 * wires header clicks and starts loadAsync. loadAsync runs loadData on a background thread and
 * posts the result, or null on failure, back to onDataLoaded on the main thread, which resets the
 * expand state. Subclasses supply getContentView and isExpandedByDefault and may override
 * loadData, onDataLoaded and onSettingAction. The expanded flag is shared by toggleExpand,
 * animateExpand and initExpandState, and the header and description views follow it.
 */
package com.mi.android.pocolauncher.assistant.view;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.interfaces.CardLifecycle;
import com.mi.android.pocolauncher.assistant.manager.ThreadDispatcher;
import com.mi.android.pocolauncher.assistant.model.TabInfo;
import com.mi.android.pocolauncher.assistant.model.TabListener;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.mi.android.pocolauncher.assistant.util.ViewExpandAnimator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseView<T> extends LinearLayout implements CardLifecycle, TabListener<T> {
	protected TabInfo cardInfo;
	protected LinearLayout headerLayout;
	protected TextView descView;
	protected ImageView settingView;
	/**
	 * Current expand state; flipped by toggleExpand and reset on every data load by
	 * initExpandState.
	 */
	public boolean expanded;
	/**
	 * Set only once initViews has found the card_header view, so a layout without a header retries
	 * the lookup on every tab selection.
	 */
	private boolean initialized;

	public BaseView(Context context) {
		this(context, null);
	}

	public BaseView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void postDataToMain(final T data) {
		ThreadDispatcher.Instance.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				onDataLoaded(data);
			}
		});
	}

	/**
	 * Runs on the background thread; any exception from loadData is logged and null is still
	 * posted, so onDataLoaded runs once per loadAsync and subclasses must accept null.
	 */
	private void loadDataInBackground() {
		T cardData = null;
		try {
			cardData = loadData();
		} catch (Exception e) {
			LogUtil.error("BaseView", "load card data failed!", e);
		} finally {
			postDataToMain(cardData);
		}
	}

	@Override
	public void onBind() {
	}

	@Override
	public void onUnbind() {
	}

	@Override
	public void onClear() {
	}

	@Override
	public void onExit() {
	}

	public void onIndexChanged(int index) {
	}

	public void onBroadcast(Context context, Intent intent) {
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * The settings icon shows only while cardInfo.expanded is true; the header becomes a toggle
	 * only for checkable cards, and a repeat call replaces the previous listener.
	 */
	public void setupHeaderClick() {
		if (settingView != null) {
			this.settingView.setVisibility(cardInfo.expanded ? View.VISIBLE : View.GONE);
		}
		if ((cardInfo != null) && (cardInfo.checkable) && (headerLayout != null)) {
			this.headerLayout.setOnClickListener(new OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					delOnClick(view);
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
		}
	}

	private void delOnClick(View view) {
		toggleExpand();
	}

	protected void onSettingAction() {
	}

	/**
	 * Flips the flag first and animates towards the new value, so two quick taps animate back the
	 * other way.
	 */
	public final void toggleExpand() {
		expanded = !expanded;
		final boolean isExpand = expanded;
		animateExpand(getContentView(), isExpand);
	}

	public void setExpand(boolean isExpand) {
		this.expanded = isExpand;
	}

	/**
	 * The header background changes at animation start when expanding but at the end when
	 * collapsing, so the corner style appears only once the content is hidden; the description
	 * likewise updates only when the animation ends.
	 */
	protected final void animateExpand(View view, final boolean isExpand) {
		setExpand(isExpand);
		ViewExpandAnimator.expandView2(view, isExpand, new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (isExpand)
					updateHeaderBackground(isExpand);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setDescVisible(isExpand);
				if (!isExpand) {
					updateHeaderBackground(isExpand);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	protected void updateHeaderBackground(boolean isExpand) {
		if (headerLayout != null){
			if(isExpand){
				headerLayout.setBackgroundResource(R.drawable.ms_card_header_bg);
			}else{
				headerLayout.setBackgroundResource(R.drawable.ms_card_header_corner_bg);
			}
		}

	}

	/**
	 * The description is the collapsed-state summary: hidden while expanded, shown while
	 * collapsed.
	 */
	private void setDescVisible(Boolean isExpand) {
		if (this.descView != null) {
			if (isExpand) {
				this.descView.setVisibility(View.GONE);
			} else {
				this.descView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected void updateExpandUi(boolean isExpand){
		setDescVisible(isExpand);
		updateHeaderBackground(isExpand);
	}

	/**
	 * cardInfo.sortOrder is passed as a drawable resource id and cardInfo.columnCount as a string
	 * resource id; zero or negative values leave the layout's defaults.
	 */
	protected void applyHeaderInfo() {
		if (cardInfo == null)
			return;
		ImageView imageView = findViewById(R.id.header_icon);
		if ((imageView != null) && (cardInfo.sortOrder > 0)) {
			imageView.setImageResource(cardInfo.sortOrder);
		}

		TextView textView = findViewById(R.id.header_name);
		if ((textView != null) && (cardInfo.columnCount > 0)) {
			textView.setText(cardInfo.columnCount);
		}
	}

	protected void initViews() {
		this.headerLayout = findViewById(R.id.card_header);
		if (headerLayout != null) {
			this.descView = findViewById(R.id.header_desc);
			this.settingView = findViewById(R.id.header_setting);
			this.settingView.setOnClickListener(new OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					delMoreClick(view);
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
			applyHeaderInfo();
			initialized = true;
		}
	}

	private void delMoreClick(View view) {
		onSettingAction();
	}

	/**
	 * Order matters: the views must exist before setupHeaderClick reads them, and loading starts
	 * last so onDataLoaded finds an initialized header.
	 */
	@Override
	public void onTabSelected(TabInfo info) {
		cardInfo = info;
		if (!initialized)
			initViews();
		setupHeaderClick();
		loadAsync();
	}

	public void onDataLoaded(T databean) {
		initExpandState();
	}

	public T loadData() {
		return null;
	}

	public abstract View getContentView();

	public abstract boolean isExpandedByDefault();

	/**
	 * Called on every load result; expanded becomes the negation of isExpandedByDefault(), and
	 * content visibility, description and header background are set directly without animation.
	 * E.g. isExpandedByDefault() returning false gives expanded true and visible content.
	 */
	public void initExpandState() {
		expanded = !isExpandedByDefault();
		new StringBuilder("init isExpand = ").append(expanded);
		if (getContentView() != null){
			getContentView().setVisibility(expanded ? View.VISIBLE : View.GONE);
		}
		updateExpandUi(expanded);
	}

	public final void loadAsync() {
		ThreadDispatcher.Instance.runInBackground(new Runnable() {
			@Override
			public void run() {
				loadDataInBackground();
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
