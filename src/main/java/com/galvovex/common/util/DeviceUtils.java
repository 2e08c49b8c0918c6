package com.galvovex.common.util;

import android.os.Build;

public class DeviceUtils {
    /** Light status bar icons exist from Android 6.0 on. */
    public static boolean supportLightStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
