/*
 * Draws the rounded background and border around one workspace thumbnail and animates them between
 * plain, current-screen and drag-over looks. applyTheme picks dark or light colour resources and,
 * in light mode, a separate selected border colour for the default screen. onFinishInflate must
 * run before the setters: it loads the colours, stroke width and corner radius and wires the two
 * animators, whose update listeners blend colours through ArgbEvaluator and invalidate. The child
 * ThumbnailContainer is found by id and forwards its drag-over and current-screen calls here.
 */
package com.miui.home.launcher;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.miui.home.R;
import com.miui.home.launcher.util.Interpolators;

public class ThumbnailContainerBorder extends AutoLayoutThumbnailItem implements ThemeUtils.DarkModeListener {
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private Paint backgroundPaint = new Paint();
    private Paint borderPaint = new Paint();
    /**
     * Outer corner radius; the inner shapes subtract stroke widths from it so the curves stay
     * concentric.
     */
    private float cornerRadius;
    /**
     * Runs from 0 to 1 when this becomes the current screen and from 1 to 0 when it stops,
     * blending the border colour.
     */
    private ValueAnimator currentScreenAnimator = new ValueAnimator();
    private int dragBackgroundColor;
    /**
     * Reused by dispatchDraw on every frame; strokeInnerRect serves twice, first for the
     * background inset and then for the border outline.
     */
    RectF backgroundRect = new RectF();
    RectF borderRect = new RectF();
    Rect drawingRect = new Rect();
    Rect strokeInnerRect = new Rect();
    /**
     * Runs from 0 to 1 on drag-over and back from 1 to 0, blending the background colour and
     * scaling the view.
     */
    private ValueAnimator dragOverAnimator = new ValueAnimator();
    private boolean isCurrentScreen;
    private boolean isDefaultScreen = false;
    private boolean isDragOver = false;
    private int normalBackgroundColor;
    private int normalBorderColor;
    private int selectedBorderColor;
    private float strokeWidth;
    private ThumbnailContainer thumbnailContainer;

    public ThumbnailContainerBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailContainerBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void applyTheme() {
        if (ThemeUtils.isDarkMode()) {
            this.normalBorderColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_border_normal_color_dark);
            this.selectedBorderColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_border_selected_color_dark);
            this.normalBackgroundColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_normal_color_dark);
            this.dragBackgroundColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_drag_color_dark);
        } else {
            this.normalBorderColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_border_normal_color);
            this.selectedBorderColor = getResources().getColor(this.isDefaultScreen ? R.color.default_screen_thumbnail_border_selected_color : R.color.edit_mode_workspace_thumbnail_border_selected_color);
            this.normalBackgroundColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_normal_color);
            this.dragBackgroundColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_drag_color);
        }
        this.borderPaint.setColor(this.isCurrentScreen ? this.selectedBorderColor : this.normalBorderColor);
        this.backgroundPaint.setColor(this.normalBackgroundColor);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        getDrawingRect(this.drawingRect);
        this.strokeInnerRect.set(Math.round(((float) this.drawingRect.left) + this.strokeWidth), Math.round(((float) this.drawingRect.top) + this.strokeWidth), Math.round(((float) this.drawingRect.right) - this.strokeWidth), Math.round(((float) this.drawingRect.bottom) - this.strokeWidth));
        this.backgroundRect.set(this.strokeInnerRect);
        this.strokeInnerRect.set(Math.round(((float) this.drawingRect.left) + (this.strokeWidth / 2.0f)), Math.round(((float) this.drawingRect.top) + (this.strokeWidth / 2.0f)), Math.round(((float) this.drawingRect.right) - (this.strokeWidth / 2.0f)), Math.round(((float) this.drawingRect.bottom) - (this.strokeWidth / 2.0f)));
        this.borderRect.set(this.strokeInnerRect);
        canvas.drawRoundRect(this.backgroundRect, this.cornerRadius - this.strokeWidth, this.cornerRadius - this.strokeWidth, this.backgroundPaint);
        canvas.drawRoundRect(this.borderRect, this.cornerRadius - (this.strokeWidth / 2.0f), this.cornerRadius - (this.strokeWidth / 2.0f), this.borderPaint);
        super.dispatchDraw(canvas);
    }

    public ThumbnailContainer getThumbnailContainer() {
        return this.thumbnailContainer;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyTheme();
        // The child view with id thumbnail must be a ThumbnailContainer.
        this.thumbnailContainer = (ThumbnailContainer) findViewById(R.id.thumbnail);
        this.dragOverAnimator.setDuration(200);
        this.dragOverAnimator.setInterpolator(Interpolators.InterpolatorType.DEFAULT);
        this.dragOverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float progress = ((Float) animation.getAnimatedValue()).floatValue();
                // Grows the whole border by up to 5.76 percent while blending the background from
                // the normal to the drag colour; at progress 0.5 the scale is about 1.0288.
                float scale = (0.05760002f * progress) + 1.0f;
                ThumbnailContainerBorder.this.backgroundPaint.setColor(((Integer) ThumbnailContainerBorder.this.argbEvaluator.evaluate(progress, Integer.valueOf(ThumbnailContainerBorder.this.normalBackgroundColor), Integer.valueOf(ThumbnailContainerBorder.this.dragBackgroundColor))).intValue());
                ThumbnailContainerBorder.this.setScaleX(scale);
                ThumbnailContainerBorder.this.setScaleY(scale);
                ThumbnailContainerBorder.this.invalidate();
            }
        });
        this.currentScreenAnimator.setDuration(200);
        this.currentScreenAnimator.setInterpolator(Interpolators.InterpolatorType.DEFAULT);
        this.currentScreenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float progress = ((Float) animation.getAnimatedValue()).floatValue();
                ThumbnailContainerBorder.this.borderPaint.setColor(((Integer) ThumbnailContainerBorder.this.argbEvaluator.evaluate(progress, Integer.valueOf(ThumbnailContainerBorder.this.normalBorderColor), Integer.valueOf(ThumbnailContainerBorder.this.selectedBorderColor))).intValue());
                ThumbnailContainerBorder.this.invalidate();
            }
        });
        this.cornerRadius = getResources().getDimension(R.dimen.edit_mode_border_raidus);
        this.strokeWidth = getResources().getDimension(R.dimen.edit_mode_workspace_thumbnail_border_normal_stroke_width);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setColor(this.normalBackgroundColor);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(this.strokeWidth);
        this.borderPaint.setColor(this.normalBorderColor);
    }

    /**
     * The light-mode selected colour depends on this flag, so the theme is applied again at once.
     */
    public void setDefaultScreenMode(boolean mode) {
        this.isDefaultScreen = mode;
        applyTheme();
    }

    /**
     * Does nothing if the state is unchanged. The stroke width switches at once even when the
     * colour animates; without animation the final colour is set directly, otherwise the animator
     * runs forward or backward over 200 ms.
     */
    public void setIsCurrentScreen(boolean isCurrentScreen, boolean needAnim) {
        if (this.isCurrentScreen != isCurrentScreen) {
            this.isCurrentScreen = isCurrentScreen;
            this.strokeWidth = isCurrentScreen ? getResources().getDimension(R.dimen.edit_mode_workspace_thumbnail_border_current_stroke_width) : getResources().getDimension(R.dimen.edit_mode_workspace_thumbnail_border_normal_stroke_width);
            this.borderPaint.setStrokeWidth(this.strokeWidth);
            if (!needAnim) {
                this.borderPaint.setColor(isCurrentScreen ? this.selectedBorderColor : this.normalBorderColor);
                invalidate();
            } else if (isCurrentScreen) {
                this.currentScreenAnimator.setFloatValues(new float[]{0.0f, 1.0f});
                this.currentScreenAnimator.start();
            } else {
                this.currentScreenAnimator.setFloatValues(new float[]{1.0f, 0.0f});
                this.currentScreenAnimator.start();
            }
        }
    }

    /**
     * Calls with the current value are ignored, so a running animation is not restarted by
     * repeats.
     */
    public void setOnDragOverScreen(boolean isDragOver) {
        if (this.isDragOver != isDragOver) {
            this.isDragOver = isDragOver;
            if (isDragOver) {
                this.dragOverAnimator.setFloatValues(new float[]{0.0f, 1.0f});
                this.dragOverAnimator.start();
                return;
            }
            this.dragOverAnimator.setFloatValues(new float[]{1.0f, 0.0f});
            this.dragOverAnimator.start();
        }
    }
}
