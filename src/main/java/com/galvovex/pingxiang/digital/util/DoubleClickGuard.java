package com.galvovex.pingxiang.digital.util;

import android.os.SystemClock;

public final class DoubleClickGuard {
    private static final long INTERVAL = 500;
    private static long lastClick = -1;

    private DoubleClickGuard() {
    }

    /** True for a click within 500 ms of the last accepted one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < INTERVAL) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
