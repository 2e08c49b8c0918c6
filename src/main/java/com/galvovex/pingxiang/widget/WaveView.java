/*
 * Animates two sine waves, each filled down to the bottom edge: the behind wave is drawn first, a
 * quarter period ahead, and the front wave is drawn over it. A repeating animator runs only while
 * the view is attached; it moves a shared phase through one full cycle every two seconds and
 * redraws. On each step the listener receives the front wave's y at the horizontal centre.
 */
package com.galvovex.pingxiang.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** Two moving waves (front and behind); tells its listener the front wave's height at the centre. */
public class WaveView extends View {

    public interface OnWaveAnimationListener {
        void onWaveAnimation(float y);
    }

    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Phase in radians from 0 to 2π, written by the animator and read by waveY.
     */
    private float phase;
    private ValueAnimator animator;
    private OnWaveAnimationListener listener;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontPaint.setColor(0xFFFFFFFF);
        // The default behind colour is white at half alpha (0x80).
        behindPaint.setColor(0x80FFFFFF);
    }

    public void setWaveColor(int frontColor, int behindColor) {
        frontPaint.setColor(frontColor);
        behindPaint.setColor(behindColor);
        invalidate();
    }

    public void setOnWaveAnimationListener(OnWaveAnimationListener listener) {
        this.listener = listener;
    }

    private float waveY(float x, float shift) {
        float amplitude = getHeight() / 4f;
        // The wave is centred at half the height with a quarter-height amplitude, so h=80 keeps y
        // between 20 and 60. One full period spans the width, and max(1, width) avoids dividing by
        // zero before layout.
        return (float) (getHeight() / 2f + amplitude * Math.sin(2 * Math.PI * x / Math.max(1, getWidth()) + phase + shift));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is built on each attach, because detaching cancels the old one.
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
            if (listener != null) {
                // At x = w/2 the angle is π + phase, so y = h/2 - (h/4)·sin(phase).
                listener.onWaveAnimation(waveY(getWidth() / 2f, 0));
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWave(canvas, behindPaint, (float) Math.PI / 2);
        drawWave(canvas, frontPaint, 0);
    }

    private void drawWave(Canvas canvas, Paint paint, float shift) {
        int w = getWidth();
        path.reset();
        // Starting at the bottom-left lets closing the path fill the area under the wave.
        path.moveTo(0, getHeight());
        // The wave is sampled every 8px; when the width is not a multiple of 8, the last segment
        // runs straight from the final sample down to the bottom-right corner.
        for (int x = 0; x <= w; x += 8) {
            path.lineTo(x, waveY(x, shift));
        }
        path.lineTo(w, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
