package com.galvovex.common.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** Shows the image in grey (the app's one-key grey mode); a null view is ignored. */
    public static void setGray(ImageView view) {
        if (view == null) return;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
