package com.dranotec.heracles.hybrid.utils;

import android.util.Log;

/**
 * Debug log lines that name the calling method.
 */
public class HeraclesLogUtil {

    public static void logWithCaller(String tag, String msg) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String caller = stack.length > 1 ? stack[1].getClassName() + "." + stack[1].getMethodName() : "";
        Log.d(tag, caller + ": " + msg);
    }
}
