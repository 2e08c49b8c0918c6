package com.galvovex.pingxiang.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** null or only whitespace. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
