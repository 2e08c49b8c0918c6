/*
 * Draws a light grey full ring and, over it, a blue arc starting at the top whose sweep is
 * progress percent of 360 degrees. Setting progress triggers a redraw.
 */
package com.dranotec.heracles.hybrid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the loading progress (0..100).
 */
public class CircularProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 1/12 of the width, and the oval is inset by one stroke so the line stays
        // inside the view. For example, width 120 gives a stroke of 10 and an oval from 10 to 110.
        float stroke = getWidth() / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // -90 degrees is the top. Progress 25 sweeps 360*25/100 = 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
