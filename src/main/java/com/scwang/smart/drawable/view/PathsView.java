/*
 * Custom view that hands all drawing to a b_2 drawable: a String tag from the layout goes to
 * setPaths after inflation, onLayout fits the drawable's bounds inside the padding, and onMeasure
 * asks for those bounds plus padding.
 */
package com.scwang.smart.drawable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import yc.b_2;

/**
 * PathsView
 * 基于 b_2 的 View
 */

public class PathsView extends View {

    protected b_2 drawable;

    public PathsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = new b_2();
    }

    public boolean setPaths(String... paths) {
        return drawable.e(paths);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Math.max stops the right and bottom edges passing the left and top padding: width 100
        // with padding 10 each side gives 10 to 90, width 15 gives 10 to 10.
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), Math.max(right - left - getPaddingRight(), getPaddingLeft()), Math.max(bottom - top - getPaddingBottom(), getPaddingTop()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getTag() instanceof String) {
            setPaths(getTag().toString());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring uses whatever bounds the drawable holds now, such as those from the last
        // layout; resolveSize fits that to the parent's spec.
        super.setMeasuredDimension(
                resolveSize(drawable.getBounds().width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(drawable.getBounds().height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }
}
