/*
 * Draws a progress ring as an arc sized to the view, starting at the top and sweeping clockwise by
 * progress/max of a full circle. setProgress redraws immediately, while setMax only takes effect
 * on the next draw.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.globallaunches.commonlib.util.DisplayUtils;
import com.mi.android.pocolauncher.assistant.R;

/**
 * the circle ProgressBar
 */

public class CircleProgressBar extends View {
	
	private Paint paint;
	
	private int progress;
	private int max;
	
	private int padding;
	
	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.paint = new Paint();
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(2.8f);
		this.paint.setColor(getResources().getColor(R.color.ms_gadget_clear_progress));
		this.paint.setAntiAlias(true);
		padding = DisplayUtils.dpToPx(context,6f);
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The centre comes from integer division of the canvas size; the radius is taken from the
		// width only, inset by the 6dp padding.
		float x = canvas.getWidth() / 2;
		float y = canvas.getHeight() / 2;
		
		float radius = x - padding;
		
		RectF oval = new RectF(x - radius, y - radius, x + radius, y + radius);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
		
		// The sweep uses integer arithmetic: progress 30 of max 120 gives 360*30/120 = 90 degrees,
		// a quarter ring.
		canvas.drawArc(oval, -90f, 360 * progress / max, false, paint);
		
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
