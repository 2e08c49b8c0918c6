package com.galvovex.pingxiang.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {

    /** A rounded rectangle: filled with color, or outlined with a stroke of the given width. */
    public static Drawable createRoundDrawable(int radius, int color, boolean fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        if (fill) {
            drawable.setColor(color);
        } else {
            drawable.setColor(0);
        }
        if (stroke > 0) {
            drawable.setStroke(stroke, color);
        }
        return drawable;
    }
}
