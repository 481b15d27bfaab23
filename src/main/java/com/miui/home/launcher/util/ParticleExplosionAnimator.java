/*
 * Animates a bitmap bursting into 225 colored dots that arc outward and fade, drawn by whoever
 * calls draw on each frame. The constructor samples one color per particle from the bitmap and
 * gives each particle a random size, arc, start point and time window. The animator itself only
 * runs a value from 0 to 1.4. Each draw call maps that value into every particle's window, moves
 * the particle along its parabola, sets its alpha and radius, and invalidates the view to request
 * the next frame.
 */
package com.miui.home.launcher.util;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

public final class ParticleExplosionAnimator extends ValueAnimator implements CanvasDrawable {
    private static final float minRadius = LauncherUtils2.dp(2);
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator(0.6f);
    private static final float midRadius = LauncherUtils2.dp(1);
    private static final float maxRadius = LauncherUtils2.dp(5);
    private static final float spread = LauncherUtils2.dp(20);
    private Rect bounds;
    private Paint paint = new Paint();
    /**
     * Indexed as row * 15 + col; the constructor fills all 225 slots.
     */
    private Particle[] particles = new Particle[225];
    private View view;

    final class Particle {
        int color;
        float radius;
        float targetRadius;
        float alpha;
        float horizontalSpan;
        float arcHeight;
        float startX;
        float startY;
        float curveA;
        float curveB;
        float x;
        float y;
        float fadeInEnd;
        float fadeOutStart;

        private Particle() {
        }
    }

    public ParticleExplosionAnimator(View view, Bitmap bitmap, Rect bounds) {
        int x;
        int y;
        this.bounds = new Rect(bounds);
        Random random = new Random(System.currentTimeMillis());
        // 15 x 15 particles, sampled from the bitmap on a 17-step grid
        int pixelStepX = bitmap.getWidth() / 17;
        // Example: a 170 px wide bitmap gives a step of 10, so columns sample x = 10 to 150 and
        // the outer edges are skipped; a bitmap narrower than 17 px gives a step of 0 and puts
        // every sample in column 0.
        int pixelStepY = bitmap.getHeight() / 17;
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
                x = (col + 1) * pixelStepX;
                y = (row + 1) * pixelStepY;
                int index = (row * 15) + col;
                Particle particle = new Particle();
                particle.color = bitmap.getPixel(x, y);
                particle.radius = minRadius;
                // About one particle in five aims for a radius between minRadius and maxRadius;
                // the rest aim for a value between midRadius and minRadius.
                if (random.nextFloat() < 0.2f) {
                    particle.targetRadius = minRadius + ((maxRadius - minRadius) * random.nextFloat());
                } else {
                    particle.targetRadius = midRadius + ((minRadius - midRadius) * random.nextFloat());
                }
                float nextFloat = random.nextFloat();
                particle.arcHeight = ((0.2f + (0.17999999f * random.nextFloat())) * ((float) this.bounds.height()));
                if (nextFloat >= 0.2f) {
                    particle.arcHeight += particle.arcHeight * 0.2f * random.nextFloat();
                }
                particle.horizontalSpan = (1.8f * ((random.nextFloat() - 0.5f) * ((float) this.bounds.height())));
                // The same random draw sorts particles into three spreads: below 0.2 keeps the
                // full span of up to ±0.9 times the bounds height, below 0.8 keeps 60%, and the
                // rest keep 30%. The arc bonus above goes only to the two narrower groups.
                particle.horizontalSpan = nextFloat < 0.2f ? particle.horizontalSpan : nextFloat < 0.8f ? particle.horizontalSpan * 0.6f : particle.horizontalSpan * 0.3f;
                // These coefficients make y rise by arcHeight at half the span and return to
                // startY at the full span: with span s and height h, the rise a·(s/2)² + b·(s/2) =
                // -b·s/4 + b·s/2 = b·s/4 = h.
                particle.curveB = (particle.arcHeight * 4.0f) / particle.horizontalSpan;
                particle.curveA = (-particle.curveB) / particle.horizontalSpan;
                // Start points scatter up to half of spread either side of the bounds' center.
                particle.x = particle.startX = ((spread * (random.nextFloat() - 0.5f)) + ((float) this.bounds.centerX()));
                particle.y = particle.startY = ((spread * (random.nextFloat() - 0.5f)) + ((float) this.bounds.centerY()));
                particle.fadeInEnd = random.nextFloat() * 0.14f;
                particle.fadeOutStart = random.nextFloat() * 0.4f;
                particle.alpha = 1.0f;
                this.particles[index] = particle;
            }
        }
        this.view = view;
        setFloatValues(0.0f, 1.4f);
        setInterpolator(ACCELERATE_INTERPOLATOR);
    }

    public final boolean draw(Canvas canvas) {
        if (!isStarted()) {
            return false;
        }
        for (Particle particle : this.particles) {
            // Turns the 0 to 1.4 animated value back into 0 to 1 of overall progress.
            float t = ((Float) getAnimatedValue()) / 1.4f;
            float pNormalized;
            if (t < particle.fadeInEnd || t > 1.0f - particle.fadeOutStart) {
                particle.alpha = 0.0f;
            } else {
                // Rescales the particle's visible window to 0 to 1, then to 0 to 1.4, so the
                // horizontal offset runs to 1.4 spans and carries the dot past its starting height
                // and below it.
                pNormalized = (t - particle.fadeInEnd) / ((1.0f - particle.fadeInEnd) - particle.fadeOutStart);
                t = pNormalized * 1.4f;
                // Alpha stays full for the first 70% of the window, then falls linearly to 0 at
                // its end; for example, 0.85 gives an alpha of 0.5.
                Float p = Float.valueOf((pNormalized < 0.7f ? 0.0f : (pNormalized - 0.7f) / 0.3f));
                particle.alpha = 1.0f - p.floatValue();
                pNormalized = particle.horizontalSpan * t;
                particle.x = particle.startX + pNormalized;
                particle.y = (float) (particle.startY - particle.curveA * Math.pow(pNormalized, 2.0d) - particle.curveB * pNormalized);
                // Radius reaches targetRadius at t = 1 and keeps moving past it up to t = 1.4.
                particle.radius = minRadius + ((particle.targetRadius - minRadius) * t);
            }
            if (particle.alpha > 0.0f) {
                this.paint.setColor(particle.color);
                // Scales the sampled pixel's own alpha, so transparent pixels stay invisible.
                this.paint.setAlpha((int) (((float) Color.alpha(particle.color)) * particle.alpha));
                canvas.drawCircle(particle.x, particle.y, particle.radius, this.paint);
            }
        }
        // Invalidating on every call keeps frames coming while the animator is started; once it
        // stops, draw returns false and no longer requests frames.
        this.view.invalidate();
        return true;
    }

    public final void start() {
        super.start();
        // Invalidates only the bounds region to bring about the first draw call.
        this.view.invalidate(this.bounds);
    }
}
