/*
 * Scroll view that reports scroll positions to a ScrollListener during touch and after release. On
 * ACTION_UP it polls getScrollY every 5 ms through a handler until two consecutive reads match,
 * reporting each position, so motion that continues after the finger lifts is delivered as well.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	private ScrollListener scrollListener;
	private int lastScrollY;
	/**
	 * Each message compares the current offset with lastScrollY; a match means scrolling has
	 * stopped, so it reports once more and stops re-posting.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int nowY = getScrollY();
			if (lastScrollY == nowY) {
				if (scrollListener != null) {
					scrollListener.onScrolled(nowY);
				}
				return;
			}
			lastScrollY = nowY;
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5L);

			if (scrollListener != null) {
				scrollListener.onScrolled(nowY);
			}
		}
	};

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returning 0 stops the view from scrolling on its own to bring a focused child's rectangle on
	 * screen.
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (scrollListener != null) {
			lastScrollY = getScrollY();
			scrollListener.onScrolled(lastScrollY);
		}

		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5L);
		}
		return super.onTouchEvent(motionEvent);
	}

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public static interface ScrollListener {

		public float onScrolled(int scrolledY);
	}
}
