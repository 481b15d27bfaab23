package com.getkeepsafe.taptargetview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the TapTargetView library's overlay: the caller adds it over a container; it dims
 * the container, draws the target view on a circle with the title beside it, and reports a tap
 * on the target (Listener.onTargetClick), a long press on it (Listener.onTargetLongClick), and
 * dismisses itself on a tap elsewhere when the target allows that. isVisible() tells whether it is
 * showing; dismiss(tapped) dismisses it.
 */
public class TapTargetView extends View {
    private final ViewGroup boundingParent;
    private final TapTarget target;
    private final Listener listener;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private boolean dismissed;
    private float centerX;
    private float centerY;
    private float targetRadius;

    /**
     * Told of taps: by default a tap on the target dismisses the overlay, and a long press counts
     * as a tap.
     */
    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        public void onTargetLongClick(TapTargetView view) {
            onTargetClick(view);
        }
    }

    public TapTargetView(Context context, ViewGroup boundingParent, TapTarget target, Listener listener) {
        super(context);
        this.boundingParent = boundingParent;
        this.target = target;
        this.listener = listener != null ? listener : new Listener();
        titlePaint.setColor(color(target.titleTextColor, Color.WHITE));
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, target.titleTextSize, getResources().getDisplayMetrics()));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onTarget(e)) {
                    TapTargetView.this.listener.onTargetClick(TapTargetView.this);
                } else if (TapTargetView.this.target.cancelable) {
                    dismiss(false);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onTarget(e)) {
                    TapTargetView.this.listener.onTargetLongClick(TapTargetView.this);
                }
            }
        });
    }

    /**
     * Whether the overlay is showing.
     */
    public boolean isVisible() {
        return !dismissed && getParent() != null;
    }

    /**
     * Dismisses the overlay (tappedTarget: whether a tap on the target caused it).
     */
    public void dismiss(boolean tappedTarget) {
        dismissed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private int color(int resId, int fallback) {
        return resId != 0 ? getResources().getColor(resId, null) : fallback;
    }

    private boolean onTarget(MotionEvent e) {
        return Math.hypot(e.getX() - centerX, e.getY() - centerY) <= targetRadius;
    }

    private void locateTarget() {
        View view = target.view;
        getLocationInWindow(location);
        int overlayX = location[0];
        int overlayY = location[1];
        view.getLocationInWindow(location);
        centerX = location[0] - overlayX + view.getWidth() / 2f;
        centerY = location[1] - overlayY + view.getHeight() / 2f;
        targetRadius = Math.max(view.getWidth(), view.getHeight()) / 2f + 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        locateTarget();
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        locateTarget();
        int width = getWidth() > 0 ? getWidth() : boundingParent.getWidth();
        int margin = (int) (24 * getResources().getDisplayMetrics().density);
        StaticLayout title = StaticLayout.Builder.obtain(target.title, 0, target.title.length(), titlePaint, Math.max(1, width - 2 * margin))
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        // The title goes below the target in the upper half of the screen, else above it.
        boolean below = centerY < getHeight() / 2f;
        float titleTop = below ? centerY + targetRadius + margin : centerY - targetRadius - margin - title.getHeight();
        float outerRadius = targetRadius + margin + title.getHeight() + margin;

        paint.setColor(color(target.dimColor, Color.BLACK));
        paint.setAlpha(0x66);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(color(target.outerCircleColor, Color.BLUE));
        paint.setAlpha((int) (255 * Math.max(0f, Math.min(1f, target.outerCircleAlpha))));
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        paint.setColor(color(target.targetCircleColor, Color.WHITE));
        paint.setAlpha(0xFF);
        canvas.drawCircle(centerX, centerY, targetRadius, paint);
        // The target itself shows on its circle.
        View view = target.view;
        canvas.save();
        canvas.translate(centerX - view.getWidth() / 2f, centerY - view.getHeight() / 2f);
        view.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(margin, titleTop);
        title.draw(canvas);
        canvas.restore();
    }
}
