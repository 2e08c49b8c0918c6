package com.dranotec.heracles.hybrid.utils;

import android.util.Log;

/**
 * The SDK's log: debug lines that name the calling method, and lines at a given level.
 */
public class HeraclesLogUtil {

    public static void logWithCaller(String tag, String msg) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String caller = stack.length > 1 ? stack[1].getClassName() + "." + stack[1].getMethodName() : "";
        Log.d(tag, caller + ": " + msg);
    }

    /** A line at an android.util.Log priority (Log.INFO, Log.ERROR, ...). */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
