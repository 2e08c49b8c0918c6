/*
 * Converts dp to pixels with the display density, adding 0.5 before truncating to round: 16dp at
 * density 2.75 gives 44.5, so 44; a null context uses system resources.
 */
package com.galvovex.pingxiang.util;

import android.content.Context;
import android.content.res.Resources;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dip2px(Context context, float dp) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }
}
