/*
 * Posts runnables to a handler bound to the main looper, at once or after a delay in milliseconds;
 * it can be called from any thread.
 */
package com.dranotec.heracles.hybrid.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class HandlerUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUIThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
