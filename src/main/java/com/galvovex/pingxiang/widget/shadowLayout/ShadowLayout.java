/*
 * A FrameLayout whose background is one GradientDrawable with 8dp corners, white until
 * setLayoutBackground recolours it. Its 3dp elevation lets the system draw a shadow that follows
 * that rounded outline.
 */
package com.galvovex.pingxiang.widget.shadowLayout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A card: rounded background of one colour, lifted by an elevation shadow. */
public class ShadowLayout extends FrameLayout {
    private final GradientDrawable background = new GradientDrawable();

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        background.setCornerRadius(8 * density);
        background.setColor(0xFFFFFFFF);
        setBackground(background);
        setElevation(3 * density);
    }

    /**
     * Recolours the same drawable, so the corners and the shadow stay as they are.
     */
    public void setLayoutBackground(int color) {
        background.setColor(color);
        invalidate();
    }
}
