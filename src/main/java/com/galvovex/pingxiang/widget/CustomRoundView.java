/*
 * Fills a shape across the view in the colour given to setColor: a flat top and sides, and a
 * bottom edge that bows down along the lower half of a wide oval. The path is rebuilt from the
 * current size on every draw, so it follows resizes.
 */
package com.galvovex.pingxiang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A coloured background whose lower edge is an arc. */
public class CustomRoundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CustomRoundView(Context context) {
        this(context, null);
    }

    public CustomRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The curve's depth is a fifth of the height: h=100 gives arc=20, so the oval spans y
        // 60..100 and touches the bottom at x=w/2.
        float arc = h / 5f;
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h - arc);
        // The oval reaches half a width past each side, so only its shallow middle falls inside
        // the view. Starting at angle 0 (its right end) and sweeping 180 degrees clockwise traces
        // its lower half, and arcTo first adds a line from (w, h-arc) out to that start.
        path.arcTo(new RectF(-w / 2f, h - 2 * arc, w * 1.5f, h), 0, 180);
        path.close();
        canvas.drawPath(path, paint);
    }
}
