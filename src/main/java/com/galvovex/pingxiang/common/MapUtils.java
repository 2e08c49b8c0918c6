package com.galvovex.pingxiang.common;

import java.util.Map;

public class MapUtils {

    /** The value under key as text; "" when the map or the value is missing. */
    public static String getString(Map<String, Object> map, String key) {
        if (map == null) {
            return "";
        }
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
